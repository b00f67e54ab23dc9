/*
 * Six branding values (email address, website, phone number, logo name, name and title) each have
 * a getter and setter pair over their own AppPrefs key. Every call reopens the preferences file,
 * and every setter writes with commit(), which blocks the calling thread until the value is saved.
 * Nothing here checks or reformats the values beyond turning null into an empty string.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for branding strings in the AppPrefs.prefsName file, opened with
 * MODE_PRIVATE. Getters return "" for a key never written, and setters store null as "", so
 * these getters never hand back null.
 */
public class PrefStrings {
	
	public static String getEmailAddress( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Yields "" both when the key was never written and when a setter was given null.
		String value = settings.getString( AppPrefs.brandingEmailKey, "" );
		return value;
	}
	
	public static void setEmailAddress( Context context, String emailAddress ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Writing "" rather than null keeps the key present with an empty value, since putString
		// with null acts like remove.
		if ( emailAddress == null )
			emailAddress = "";
		settings.edit().putString( AppPrefs.brandingEmailKey, emailAddress ).commit();
	}
	
	public static String getWebsiteUrl( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		String value = settings.getString( AppPrefs.brandingWebKey, "" );
		return value;
	}
	
	public static void setWebsiteUrl( Context context, String websiteUrl ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Same null handling as setEmailAddress, repeated in each setter of this class.
		if ( websiteUrl == null )
			websiteUrl = "";
		settings.edit().putString( AppPrefs.brandingWebKey, websiteUrl ).commit();
	}
	
	public static String getPhoneNumber( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		String value = settings.getString( AppPrefs.brandingPhoneNumberKey, "" );
		return value;
	}
	
	public static void setPhoneNumber( Context context, String phoneNumber ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		if ( phoneNumber == null )
			phoneNumber = "";
		settings.edit().putString( AppPrefs.brandingPhoneNumberKey, phoneNumber ).commit();
	}
	
	public static String getLogoName( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// The logo name is kept under brandingCrcKey, the key setLogoName writes.
		String value = settings.getString( AppPrefs.brandingCrcKey, "" );
		return value;
	}
	
	public static void setLogoName( Context context, String logoName ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		if ( logoName == null )
			logoName = "";
		settings.edit().putString( AppPrefs.brandingCrcKey, logoName ).commit();
	}
	
	public static String getName( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Reads brandingNameKey, which is separate from the name keys that ContactPrefs and
		// BackupContactPrefs use.
		String value = settings.getString( AppPrefs.brandingNameKey, "" );
		return value;
	}
	
	public static void setName( Context context, String name ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		if ( name == null )
			name = "";
		settings.edit().putString( AppPrefs.brandingNameKey, name ).commit();
	}
	public static String getTitle( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
		// Returns "" until setTitle has run.
		String value = settings.getString( AppPrefs.brandingTitleKey, "" );
		return value;
	}
	
    public static void setTitle( Context context, String title ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   if ( title == null )
		   title = "";
	   settings.edit().putString( AppPrefs.brandingTitleKey, title ).commit();
   }
}
