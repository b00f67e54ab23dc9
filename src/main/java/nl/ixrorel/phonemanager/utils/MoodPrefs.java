/*
 * Stores the active mood under AppPrefs.linkedActiveMoodKey as its MoodEnum ordinal and reads it
 * back through values(), so an unset key gives the first constant and the enum order must not
 * change.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import nl.ixrorel.phonemanager.dtos.MoodEnum;

public class MoodPrefs {
	
   public static MoodEnum getMood( Context context ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   int intValue = settings.getInt( AppPrefs.linkedActiveMoodKey, 0 );
	   MoodEnum value = MoodEnum.values()[intValue];
	   return value;
   }
   
   public static void setMood( Context context, MoodEnum mood ) {
	   SharedPreferences settings = context.getSharedPreferences( AppPrefs.prefsName, Context.MODE_PRIVATE );
	   settings.edit().putInt( AppPrefs.linkedActiveMoodKey, mood.ordinal() ).commit();
   }
}
