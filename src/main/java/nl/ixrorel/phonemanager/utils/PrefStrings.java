package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for branding strings in the AppPrefs.prefsName file, opened with mode 0
 * (MODE_PRIVATE). Getters return "" for a key never written, and setters store null as "", so
 * these getters never hand back null.
 */
public class PrefStrings {
	
	public static String getFirstValue( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		String value = settings.getString( AppPrefs.brandingEmailKey, "" );
		return value;
	}
	
	public static void setFirstValue( Context context, String first_value ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		if ( first_value == null )
			first_value = "";
		// commit() writes to disk synchronously on the calling thread before it returns.
		settings.edit().putString( AppPrefs.brandingEmailKey, first_value ).commit();
	}
	
	public static String getSecondValue( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		String value = settings.getString( AppPrefs.brandingWebKey, "" );
		return value;
	}
	
	public static void setSecondValue( Context context, String second_value ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		if ( second_value == null )
			second_value = "";
		settings.edit().putString( AppPrefs.brandingWebKey, second_value ).commit();
	}
	
	public static String getThirdValue( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		String value = settings.getString( AppPrefs.brandingPhoneNumberKey, "" );
		return value;
	}
	
	public static void setThirdValue( Context context, String third_value ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		if ( third_value == null )
			third_value = "";
		settings.edit().putString( AppPrefs.brandingPhoneNumberKey, third_value ).commit();
	}
	
	public static String getFourthValue( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		String value = settings.getString( AppPrefs.brandingCrcKey, "" );
		return value;
	}
	
	public static void setFourthValue( Context context, String fourth_value ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		if ( fourth_value == null )
			fourth_value = "";
		settings.edit().putString( AppPrefs.brandingCrcKey, fourth_value ).commit();
	}
	
	public static String getFifthValue( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		String value = settings.getString( AppPrefs.brandingNameKey, "" );
		return value;
	}
	
	public static void setFifthValue( Context context, String fifth_value ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		if ( fifth_value == null )
			fifth_value = "";
		settings.edit().putString( AppPrefs.brandingNameKey, fifth_value ).commit();
	}
	public static String getSixthValue( Context context ) {
		SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
		String value = settings.getString( AppPrefs.brandingTitleKey, "" );
		return value;
	}
	
    /**
     * Writes AppPrefs.brandingTitleKey with the same null-to-"" rule as the other setters.
     */
    public static void setSixthValue( Context context, String sixth_value ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, 0 );
	   if ( sixth_value == null )
		   sixth_value = "";
	   settings.edit().putString( AppPrefs.brandingTitleKey, sixth_value ).commit();
   }
}
