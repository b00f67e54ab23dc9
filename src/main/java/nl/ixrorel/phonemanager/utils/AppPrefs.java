/*
 * Keeps account, mood, branding and number-history data in the private SharedPreferences file
 * named by prefsName. Some values are written directly and others through ContactPrefs,
 * BackupContactPrefs, PrefStrings and MoodPrefs. applyLogin and applyMoodResponse turn server
 * responses into stored values. Number history is held as indexed keys: saveNumbers writes it,
 * loadNumbers reads it back newest first, and addNumber and removeNumber change it by loading,
 * editing and saving the whole list. Every write here uses commit, so values are on disk when the
 * call returns. StateStore uses the package-private prefsName and the two state keys.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.dtos.MoodBO;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.MoodNameEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;

public class AppPrefs {
	static String fixedForwardNumberKey     = "FIXED_FORWARD_NUMBER";
	static String fixedForwardNameKey       = "FIXED_FORWARD_NAME";
	static String fixedForwardNameMobileKey = "FIXED_FORWARD_NAME_MOBILE";
	static String fixedForwardNumberMobileKey = "FIXED_FORWARD_NUMBER_MOBILE";
	static String fixedAccountNumberKey     = "FIXED_ACCOUNT_NUMBER";
	static String fixedPasswordKey          = "FIXED_PASSWORD";
	static String fixedNameKey              = "FIXED_NAME";
	static String fixedHasVoicemailKey      = "FIXED_HAS_VOICEMAIL";
	static String fixedAccountMoodKey       = "FIXED_ACCOUNT_MOOD";
	static String mobileAccountNumberKey    = "MOBILE_ACCOUNT_NUMBER";
	static String mobilePasswordKey         = "MOBILE_PASSWORD";
	static String mobileNameKey             = "MOBILE_NAME";
	static String mobileHasVoicemailKey     = "MOBILE_HAS_VOICEMAIL";
	static String mobileAccountMoodKey      = "MOBILE_ACCOUNT_MOOD";
	static String mobileForwardNumberKey    = "MOBILE_FORWARD_NUMBER";
	static String mobileForwardNameKey      = "MOBILE_FORWARD_NAME";
	static String mobileForwardNameFixedKey = "MOBILE_FORWARD_NAME_FIXED";
	static String mobileForwardNumberFixedKey = "MOBILE_FORWARD_NUMBER_FIXED";
	static String applicationStateKey       = "APPLICATION_STATE";
	static String previousApplicationStateKey = "PREVIOUS_APPLICATION_STATE";
	static String brandingEmailKey         	= "BRANDING_EMAIL";
	static String brandingPhoneNumberKey    = "BRANDING_PHONE_NUMBER";
	static String brandingCrcKey            = "BRANDING_CRC";
	static String brandingWebKey            = "BRANDING_WEB";
	static String brandingTitleKey          = "BRANDING_TITLE";
	static String brandingNameKey           = "BRANDING_NAME";
	/**
	 * Together with globalPrefix, these suffixes form the history keys; saveNumbers shows the
	 * resulting names.
	 */
	private static String usedNrCountSuffix = "_USED_NR_COUNT";
	private static String numberSuffix      = "_NUMBER";
	private static String nameSuffix        = "_NAME";
	private static String timestampSuffix   = "TIMESTAMP";
	private static String globalPrefix      = "GLOBAL";
	static String linkedActiveMoodKey       = "LINKED_ACTIVE_MOOD";
	/**
	 * File name used by every preference access here and in StateStore.
	 */
	static String prefsName                 = "ixrorel_prefs";
	private static String lastNumberKey     = "LAST_NUMBER";
	private static String isMigratedKey     = "IS_MIGRATED";
	private static String isLinkedModeKey   = "IS_LINKED_MODE";
	
	public static void setMigrated(Context ctx, Boolean isMigrated) {
		SharedPreferences preferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		preferences.edit()
		     .putBoolean(isMigratedKey, isMigrated)
		     .commit();
	}

	/**
	 * Stores a login response. If the active account's type equals FIXED's name, its login,
	 * passEnc, um flag, mood and name go to ContactPrefs; otherwise they go to BackupContactPrefs.
	 * Each mood entry may then set a contact or migrate history, and branding is stored last.
	 * getData, getActive and getBranding are dereferenced without null checks.
	 */
	public static void applyLogin(Context ctx, LoginResponseBO lrb) {
		String activeType = lrb.getData().getActive().getType();

		// A null image name becomes an empty string here, and that same object then feeds hasLogo,
		// downloadLogo and setLogoName.
		if (lrb.getData().getBranding().getImg() == null) {
			lrb.getData().getBranding().setImg("");
		}
		if ( ! LogoImages.hasLogo(ctx, lrb.getData().getBranding().getImg())) {
			LogoImages.downloadLogo(ctx, lrb.getData().getBranding().getImg());
		}

		if (activeType.equals(ApplicationState.FIXED.getName())) {
			ContactPrefs.setAccountNumber(ctx, lrb.getData().getActive().getLogin());
			ContactPrefs.setPassword(ctx, lrb.getData().getActive().getPassEnc());
			ContactPrefs.setVoicemailEnabled(ctx, lrb.getData().getActive().getUm());
			String mood = lrb.getData().getActive().getMood();
			// Older names fold onto the four MoodEnum values: office to FIXED, home to FORWARD and
			// underway to MOBILE. An unrecognised name leaves the stored mood as it was.
			if (mood.equals(MoodNameEnum.FIXED.getName()) ||
					mood.equals(MoodNameEnum.OFFICE.getName())) {
				ContactPrefs.setMood(ctx, MoodEnum.FIXED);
			} else if (mood.equals(MoodNameEnum.VOICEMAIL.getName())) {
				ContactPrefs.setMood(ctx, MoodEnum.VOICEMAIL);
			} else if (mood.equals(MoodNameEnum.FORWARD.getName()) ||
					mood.equals(MoodNameEnum.HOME.getName())) {
				ContactPrefs.setMood(ctx, MoodEnum.FORWARD);
			} else if (mood.equals(MoodNameEnum.MOBILE.getName()) ||
					mood.equals(MoodNameEnum.UNDERWAY.getName())) {
				ContactPrefs.setMood(ctx, MoodEnum.MOBILE);
			}
			ContactPrefs.setName(ctx, lrb.getData().getActive().getName());

			// isMigrated is read before the loop below can set it, so on the login that migrates,
			// the home, underway and office entries are still present.
			if (isMigrated(ctx)) {
				// once migrated, drop the home, underway and office moods
				lrb.getData().getMoods().remove(new MoodBO(MoodNameEnum.HOME.getName(),        null, null, null, null));
				lrb.getData().getMoods().remove(new MoodBO(MoodNameEnum.UNDERWAY.getName(),    null, null, null, null));
				lrb.getData().getMoods().remove(new MoodBO(MoodNameEnum.OFFICE.getName(),      null, null, null, null));
			}

			// The loop compares against ContactPrefs.getMood, so the mood must be stored first.
			// Only the first number of a matching entry is saved, and only when that entry's mood
			// is the active one. For example, active mood home becomes FORWARD, so the first
			// number of the forward or home entry becomes the forward contact; if both entries
			// have numbers, the later one in the list wins.
			for (MoodBO mb : lrb.getData().getMoods()) {
				if (mb.getName().equals(MoodNameEnum.FORWARD.getName()) ||
					mb.getName().equals(MoodNameEnum.HOME.getName())) {
					if (mb.getNumbers() != null && mb.getNumbers().size() > 0 && ContactPrefs.getMood(ctx) == MoodEnum.FORWARD) {
						ContactPrefs.saveForwardContact(ctx, mb.getNumbers().get(0));
					}

					// Migration runs once. The first matching entry with a non-null used list is
					// saved as history with current timestamps, and setMigrated(true) stops any
					// later entry from doing it again. saveNumbers replaces the whole stored
					// history.
					if (mb.getUsed() != null && !(AppPrefs.isMigrated(ctx))) {
						AppPrefs.saveNumbers(ctx, copyWithTimestamp(ctx, mb.getUsed()));
						AppPrefs.setMigrated(ctx, true);
					}
				} else
				if (mb.getName().equals(MoodNameEnum.MOBILE.getName()) ||
					mb.getName().equals(MoodNameEnum.UNDERWAY.getName())) {
					if (mb.getNumbers() != null && mb.getNumbers().size() > 0 && ContactPrefs.getMood(ctx) == MoodEnum.MOBILE) {
						ContactPrefs.setMobileContact(ctx, mb.getNumbers().get(0));
					}
				}

			}
		} else {
			// This branch maps only the four base names, so office, home or underway leave the
			// backup mood unchanged. It looks only at forward and fixed entries; a fixed entry's
			// first number becomes the backup fixed contact when the backup mood is FIXED.
			BackupContactPrefs.setBackupAccountNumber(ctx, lrb.getData().getActive().getLogin());
			BackupContactPrefs.setBackupPassword(ctx, lrb.getData().getActive().getPassEnc());
			BackupContactPrefs.setBackupVoicemailEnabled(ctx, lrb.getData().getActive().getUm());
			String mood = lrb.getData().getActive().getMood();
			if (mood.equals(MoodNameEnum.FIXED.getName())) {
				BackupContactPrefs.setBackupMood(ctx, MoodEnum.FIXED);
			} else if (mood.equals(MoodNameEnum.VOICEMAIL.getName())) {
				BackupContactPrefs.setBackupMood(ctx, MoodEnum.VOICEMAIL);
			} else if (mood.equals(MoodNameEnum.FORWARD.getName())) {
				BackupContactPrefs.setBackupMood(ctx, MoodEnum.FORWARD);
			} else if (mood.equals(MoodNameEnum.MOBILE.getName())) {
				BackupContactPrefs.setBackupMood(ctx, MoodEnum.MOBILE);
			}
			BackupContactPrefs.setBackupName(ctx, lrb.getData().getActive().getName());
			for (MoodBO mb : lrb.getData().getMoods()) {
				if (mb.getName().equals(MoodNameEnum.FORWARD.getName())) {
					if (mb.getNumbers() != null && mb.getNumbers().size() > 0 && BackupContactPrefs.getBackupMood(ctx) == MoodEnum.FORWARD) {
						BackupContactPrefs.saveBackupForwardContact(ctx, mb.getNumbers().get(0));
					}
					if (mb.getUsed() != null && !(AppPrefs.isMigrated(ctx))) {
						AppPrefs.saveNumbers(ctx, copyWithTimestamp(ctx, mb.getUsed()));
						AppPrefs.setMigrated(ctx, true);
					}
				} else if (mb.getName().equals(MoodNameEnum.FIXED.getName())) {
					if (mb.getNumbers() != null && mb.getNumbers().size() > 0 && BackupContactPrefs.getBackupMood(ctx) == MoodEnum.FIXED) {
						BackupContactPrefs.setBackupFixedContact(ctx, mb.getNumbers().get(0));
					}
				}
			}
		}

		// branding from a mobile login is only stored when there is no fixed account
		if (   activeType.equals(ApplicationState.FIXED.getName())
			|| (activeType.equals(ApplicationState.MOBILE.getName())
				&& ! hasFixedAccount(ctx))
			) {
			PrefStrings.setLogoName(ctx,lrb.getData().getBranding().getImg());
			if (lrb.getData().getBranding().getLinks() != null) {
				PrefStrings.setEmailAddress(ctx, lrb.getData().getBranding().getLinks().getMailto());
				String tel = lrb.getData().getBranding().getLinks().getTel();
				// Strips a leading tel: prefix, so tel:123 is stored as 123; a value without the
				// prefix is stored as it is.
				String phoneNumber = (tel.startsWith("tel:")) ? tel.substring(4) : tel;
				PrefStrings.setPhoneNumber(ctx,  phoneNumber);
				PrefStrings.setWebsiteUrl(ctx, lrb.getData().getBranding().getLinks().getHttp());
			} else {
				// Without links the three values are cleared, so none from an earlier login
				// remains.
				PrefStrings.setEmailAddress(ctx, "");
				PrefStrings.setPhoneNumber(ctx, "");
				PrefStrings.setWebsiteUrl(ctx, "");
			}
			PrefStrings.setName(ctx,  lrb.getData().getBranding().getName());
			PrefStrings.setTitle(ctx,  lrb.getData().getBranding().getTitle());
		}
	}

	/**
	 * Loads the sorted history, keeps every entry whose number differs and saves that list, so the
	 * result stays newest first. Kept entries are rebuilt from number, name and timestamp only. A
	 * number that is not in the history leaves it unchanged.
	 */
	public static void removeNumber(Context context, NumberBO number) {
		List<NumberBO> allNumbers = loadNumbers(context);
		List<NumberBO> result = new ArrayList<NumberBO>();
		for (NumberBO nb : allNumbers) {
			if (! nb.equals(number)) {
				result.add(new NumberBO(nb.getNumber(), nb.getName(), nb.getTimestamp()));
			}
		}
		AppPrefs.saveNumbers(context, result);

		// A fixed or backup forward contact with the same number is reset to an empty NumberBO.
		NumberBO forwardContact = ContactPrefs.getForwardContact(context);
		if (forwardContact.equals(number)) {
			ContactPrefs.saveForwardContact(context, new NumberBO());
		}

		NumberBO backupForwardContact = BackupContactPrefs.getBackupForwardContact(context);
		if (backupForwardContact.equals(number)) {
			BackupContactPrefs.saveBackupForwardContact(context, new NumberBO());
		}

	}

	public static void setLastNumber(Context context, String number) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		preferences.edit()
		   .putString(lastNumberKey, number)
		   .commit();
	}

	/**
	 * True as soon as the fixed password key exists in the file, whatever its value. applyLogin
	 * uses this to decide whether a mobile login may store branding.
	 */
	public static boolean hasFixedAccount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.contains(fixedPasswordKey);

	}

	/**
	 * In fixed or mobile states, the old forward contact goes into history before the response
	 * number replaces it. In LINKED, the response number itself goes into history and the mood is
	 * set in all three stores. Other states, or a mood with no number, change nothing, and the method
	 * always returns true.
	 */
	public static boolean applyMoodResponse(Context context, SetMoodResponseBO smrb) {
		ApplicationState appstate = StateStore.getState(context);
		List<NumberBO> numbers = smrb.getMood().getNumbers();
		// Only the first number in the response is used; an empty list leaves every store
		// untouched.
		NumberBO nb = numbers.isEmpty() ? null : numbers.get(0);
		if (nb != null) {
			if (appstate == ApplicationState.FIXED || appstate == ApplicationState.UNLINKED_FIXED) {
				// addNumber ignores a contact with an empty number, so a blank forward contact
				// never enters history.
				AppPrefs.addNumber(context, ContactPrefs.getForwardContact(context));
				ContactPrefs.saveForwardContact(context, nb);
				ContactPrefs.setMood(context, smrb.getInternalMood());
			} else if (appstate == ApplicationState.MOBILE || appstate == ApplicationState.UNLINKED_MOBILE) {
				AppPrefs.addNumber(context, BackupContactPrefs.getBackupForwardContact(context));
				BackupContactPrefs.saveBackupForwardContact(context, nb);
				BackupContactPrefs.setBackupMood(context, smrb.getInternalMood());
			} else if (appstate == ApplicationState.LINKED) {
				// addNumber sets the timestamp on nb itself when its number is new to the history.
				AppPrefs.addNumber(context, nb);
				ContactPrefs.setMood(context, smrb.getInternalMood());
				BackupContactPrefs.setBackupMood(context, smrb.getInternalMood());
				MoodPrefs.setMood(context, smrb.getInternalMood());
			}
		}
		return true;
	}

	/**
	 * Sets the current time on each given object itself and returns a new list that holds those
	 * same objects, not copies.
	 */
	private static List<NumberBO> copyWithTimestamp(Context ctx, List<NumberBO> nbList) {
		List<NumberBO> result = new ArrayList<NumberBO>();
		for (NumberBO nb : nbList) {
			nb.setTimestamp(System.currentTimeMillis());
			result.add(nb);
		}
		return result;
	}

	public static boolean hasMobileAccount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.contains(mobilePasswordKey);
	}

	/**
	 * Defaults to false when never set.
	 */
	public static boolean isMigrated(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean(isMigratedKey, false);
	}

	public static void setLinkedMode(Context context, Boolean linkedMode) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		preferences.edit()
		     .putBoolean(isLinkedModeKey, linkedMode)
		     .commit();
	}

	/**
	 * False until setLinkedMode has stored a value.
	 */
	public static boolean isLinkedMode(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean(isLinkedModeKey, false);
	}

	/**
	 * Entries match by number only. A known number keeps its stored name and just gets a fresh
	 * timestamp; a new one is stamped and inserted at the front. For example, history [A t=5] plus
	 * A under another name gives [A t=now] with the old name.
	 */
	public static void addNumber(Context context, NumberBO nb) {
		if (nb.getNumber().equals("")) return;

		ArrayList<NumberBO> stored = loadNumbers(context);

		if (stored.contains(nb)) {
			stored.get(stored.indexOf(nb)).setTimestamp(System.currentTimeMillis());
		} else {
			nb.setTimestamp(System.currentTimeMillis());
			stored.add(0, nb);
		}
		saveNumbers(context, stored);
	}

	/**
	 * Returns an empty string when no last number was set.
	 */
	public static String getLastNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getString(lastNumberKey, "");
	}

	/**
	 * Writes the count and each entry under indexed keys in one commit, for example
	 * GLOBAL__USED_NR_COUNT, GLOBAL__NUMBER_0, GLOBAL__NAME_0 and GLOBAL_TIMESTAMP_0, because the
	 * number and name suffixes already begin with an underscore. Saving a shorter list leaves
	 * older higher-index keys in the file, but loadNumbers reads only up to the count.
	 */
	public static void saveNumbers(Context context, List<NumberBO> nrList) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putInt(globalPrefix + "_" + usedNrCountSuffix, nrList.size());
		for (int i = 0; i < nrList.size(); i++) {
			prefsEditor.putString(globalPrefix + "_" + numberSuffix + "_" + i, nrList.get(i).getNumber());
			prefsEditor.putString(globalPrefix + "_" + nameSuffix   + "_" + i, nrList.get(i).getName());
			// getTimestamp is unboxed here, so every entry needs a non-null timestamp.
			prefsEditor.putLong(globalPrefix + "_" + timestampSuffix + "_" + i, nrList.get(i).getTimestamp());
		}
		prefsEditor.commit();
	}

	public static ArrayList<NumberBO> loadNumbers(Context context) { 
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		ArrayList<NumberBO> result = new ArrayList<NumberBO>();
		
		// A missing count gives an empty list; missing entries within the count read as empty
		// strings and timestamp 0.
		int count = preferences.getInt(globalPrefix + "_" + usedNrCountSuffix, 0);
		
		for (int i = 0; i < count; i++) {
			NumberBO nb = new NumberBO();
			nb.setName(preferences.getString(globalPrefix + "_" + nameSuffix + "_" + i,   ""));
			nb.setNumber(preferences.getString(globalPrefix+"_"+numberSuffix + "_" + i, ""));
			nb.setTimestamp(preferences.getLong(globalPrefix+"_"+timestampSuffix+"_"+i, 0));
			result.add(nb);
		}
		// Sorting newest first sets the order that addNumber, removeNumber and callers see.
		Collections.sort(result, new TimestampComparator());
		return result;
	}
}
