/*
 * Static accessors for the fixed account's settings in the private AppPrefs.prefsName file, stored
 * under AppPrefs' fixed* keys; the layout matches BackupContactPrefs, which uses the mobile* keys
 * of the same file. Every getter reopens the file and falls back to a default: "" for strings,
 * false for voicemail and 0 for mood. Every setter commits synchronously. The account's mobile
 * contact and its forward contact are each split into a number key and a name key and rebuilt as a
 * NumberBO on read. clearPreferences saves the account number to AppPrefs as the last number, then
 * deletes the account keys.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;

public class ContactPrefs {
	
   public static String getAccountNumber( Context context ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   // Returns "" when unset; clearPreferences reads it this way before removing the key.
	   String value = settings.getString( AppPrefs.fixedAccountNumberKey, "" );
	   return value;
   }
   
   public static void setAccountNumber( Context context, String accountNumber ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   settings.edit().putString( AppPrefs.fixedAccountNumberKey, accountNumber ).commit();
   }
   public static void setMood( Context context, MoodEnum mood ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   // The mood is saved as its ordinal and getMood turns it back with MoodEnum.values(), so the
	   // two depend on the enum's constant order staying the same.
	   settings.edit().putInt( AppPrefs.fixedAccountMoodKey, mood.ordinal() ).commit();
   }
	
	public static void setMobileContact( Context context, NumberBO numberBO ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Two edits committed one after the other, number first, then name.
		settings.edit().putString( AppPrefs.fixedForwardNumberMobileKey, numberBO.getNumber() ).commit();
		settings.edit().putString( AppPrefs.fixedForwardNameMobileKey, numberBO.getName() ).commit();
	}
	
	public static void setVoicemailEnabled( Context context, boolean voicemailEnabled ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		settings.edit().putBoolean( AppPrefs.fixedHasVoicemailKey, voicemailEnabled ).commit();
	}
	
   public static String getPassword( Context context ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   String value = settings.getString( AppPrefs.fixedPasswordKey, "" );
	   return value;
   }
   
   public static void setPassword( Context context, String password ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   settings.edit().putString( AppPrefs.fixedPasswordKey, password ).commit();
   }
	
	public static String getName( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		String value = settings.getString( AppPrefs.fixedNameKey, "" );
		return value;	}
	
	public static void setName( Context context, String name ) {	
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		settings.edit().putString( AppPrefs.fixedNameKey, name ).commit();
	}
	
	public static boolean isVoicemailEnabled( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// False until setVoicemailEnabled has stored a value.
		boolean enable = settings.getBoolean( AppPrefs.fixedHasVoicemailKey, false );
		return enable;
	}
	
	public static MoodEnum getMood( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		int intValue = settings.getInt( AppPrefs.fixedAccountMoodKey, 0 );
		// With no stored value the default 0 selects the first MoodEnum constant.
		MoodEnum value = MoodEnum.values()[intValue];
		return value;
	}

	
	public static NumberBO getMobileContact( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Both fields come back as empty strings when nothing has been saved.
		NumberBO numberBO = new NumberBO( settings.getString( AppPrefs.fixedForwardNumberMobileKey, "" ), settings.getString( AppPrefs.fixedForwardNameMobileKey, "" ) );
		return numberBO;
	}

	
	public static NumberBO getForwardContact( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		NumberBO numberBO = new NumberBO( settings.getString( AppPrefs.fixedForwardNumberKey, "" ), settings.getString( AppPrefs.fixedForwardNameKey, "" ) );
		return numberBO;
	}
	
	
	public static void saveForwardContact( Context context, NumberBO contact ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Name and number are written as two committed edits, and both are stored even when the
		// number is empty.
		settings.edit().putString( AppPrefs.fixedForwardNameKey, contact.getName() ).commit();
		settings.edit().putString( AppPrefs.fixedForwardNumberKey, contact.getNumber() ).commit();
		// An empty number is kept out of AppPrefs.addNumber, the same guard
		// saveBackupForwardContact applies.
		if ( !contact.getNumber().equals( "" ) )
			AppPrefs.addNumber( context, contact );
	}
	
	public static void clearPreferences( Context context ) {
		// Must run before the removal below, because getAccountNumber reads fixedAccountNumberKey,
		// which is one of the keys removed.
		AppPrefs.setLastNumber( context, getAccountNumber( context ) );
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// The mobile and forward contact keys are not in this list, so they survive a clear.
		settings.edit().remove( AppPrefs.fixedPasswordKey ).remove( AppPrefs.fixedAccountMoodKey ).remove( AppPrefs.fixedHasVoicemailKey ).remove( AppPrefs.fixedAccountNumberKey ).remove( AppPrefs.fixedNameKey ).commit();
	}
	
} // end class
