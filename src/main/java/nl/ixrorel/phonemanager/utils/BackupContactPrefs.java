/*
 * Static getters and setters for the backup account's settings, kept in the private
 * AppPrefs.prefsName preferences file under the mobile* keys of AppPrefs. Each call opens the file
 * again. Reads fall back to a default: "" for strings, false for voicemail and 0 for mood. Writes
 * use commit(), which saves synchronously on the calling thread. Contacts travel as NumberBO
 * values split into a number key and a name key, and the mood is stored as its enum ordinal.
 * clearBackupPreferences copies the account number into AppPrefs as the last number before
 * deleting the account keys.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;

public class BackupContactPrefs {
	
	public static String getBackupAccountNumber( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Returns "" when no account number has been stored; clearBackupPreferences also reads it
		// this way.
		String value = settings.getString( AppPrefs.mobileAccountNumberKey, "" );
		return value;
	}
	
	public static void setBackupAccountNumber( Context context, String accountNumber ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		settings.edit().putString( AppPrefs.mobileAccountNumberKey, accountNumber ).commit();
	}
	
	public static void setBackupMood( Context context, MoodEnum mood ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Only the ordinal is stored, so getBackupMood depends on MoodEnum keeping its constant
		// order; inserting or reordering constants changes what saved values mean.
		settings.edit().putInt( AppPrefs.mobileAccountMoodKey, mood.ordinal() ).commit();
	}
	
	public static void setBackupFixedContact( Context context, NumberBO numberBO ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Number and name go through two separate edits, each committed on its own, so the number
		// is saved before the name.
		settings.edit().putString( AppPrefs.mobileForwardNumberFixedKey, numberBO.getNumber() ).commit();
		settings.edit().putString( AppPrefs.mobileForwardNameFixedKey, numberBO.getName() ).commit();
	}
	
	public static void setBackupVoicemailEnabled( Context context, boolean voicemailEnabled ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		settings.edit().putBoolean( AppPrefs.mobileHasVoicemailKey, voicemailEnabled ).commit();
	}
	
   public static String getBackupPassword( Context context ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   String value = settings.getString( AppPrefs.mobilePasswordKey, "" );
	   return value;
   }
   
   public static void setBackupPassword( Context context, String password ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   settings.edit().putString( AppPrefs.mobilePasswordKey, password ).commit();
   }
	
	public static String getBackupName( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		String value = settings.getString( AppPrefs.mobileNameKey, "" );
		return value;	}
	
	public static void setBackupName( Context context, String name ) {	
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		settings.edit().putString( AppPrefs.mobileNameKey, name ).commit();
	}
	
	public static boolean isBackupVoicemailEnabled( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// False until setBackupVoicemailEnabled has written the key.
		boolean enable = settings.getBoolean( AppPrefs.mobileHasVoicemailKey, false );
		return enable;
	}
	
	public static MoodEnum getBackupMood( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		int intValue = settings.getInt( AppPrefs.mobileAccountMoodKey, 0 );
		// An unset key yields 0 and thus the first MoodEnum constant; the stored int is used
		// directly as the index into values().
		MoodEnum value = MoodEnum.values()[intValue];
		return value;
	}

	
	public static NumberBO getBackupFixedContact( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// With nothing saved this returns a NumberBO whose number and name are both empty strings.
		NumberBO numberBO = new NumberBO( settings.getString( AppPrefs.mobileForwardNumberFixedKey, "" ), settings.getString( AppPrefs.mobileForwardNameFixedKey, "" ) );
		return numberBO;
	}

	
	public static NumberBO getBackupForwardContact( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Reads the forward keys that saveBackupForwardContact writes, not the fixed-contact keys
		// used by getBackupFixedContact.
		NumberBO numberBO = new NumberBO( settings.getString( AppPrefs.mobileForwardNumberKey, "" ), settings.getString( AppPrefs.mobileForwardNameKey, "" ) );
		return numberBO;
	}
	
	
	public static void saveBackupForwardContact( Context context, NumberBO contact ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Name and number are committed in two separate edits, name first.
		settings.edit().putString( AppPrefs.mobileForwardNameKey, contact.getName() ).commit();
		settings.edit().putString( AppPrefs.mobileForwardNumberKey, contact.getNumber() ).commit();
		// Only non-empty numbers reach AppPrefs.addNumber, the same call
		// ContactPrefs.saveForwardContact makes; an empty number still overwrites both keys.
		if ( !contact.getNumber().equals( "" ) )
			AppPrefs.addNumber( context, contact );
	}
	
	public static void clearBackupPreferences( Context context ) {
		// Has to run before the removal below, which deletes mobileAccountNumberKey, the key
		// getBackupAccountNumber reads.
		AppPrefs.setLastNumber(context, getBackupAccountNumber( context ));
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Only the account keys go; the fixed and forward contact keys written elsewhere in this
		// class stay in the file.
		settings.edit().remove( AppPrefs.mobilePasswordKey ).remove( AppPrefs.mobileAccountMoodKey ).remove( AppPrefs.mobileHasVoicemailKey ).remove( AppPrefs.mobileAccountNumberKey ).remove( AppPrefs.mobileNameKey ).commit();
	}
	
} // end class
