/*
 * Reads and writes the current and previous ApplicationState in AppPrefs' preference file, storing
 * each as an enum ordinal under its own key. Each setter commits synchronously.
 */
package nl.ixrorel.phonemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import nl.ixrorel.phonemanager.dtos.ApplicationState;

public class StateStore {
	public static ApplicationState getState(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppPrefs.prefsName, Context.MODE_PRIVATE);
		// An unset key yields ordinal 0, the first ApplicationState constant; reordering or
		// removing constants changes what saved values map to.
		return ApplicationState.values()[preferences.getInt(AppPrefs.applicationStateKey, 0)];
	}

	public static void setState(Context context, ApplicationState state) {
		SharedPreferences preferences = context.getSharedPreferences(AppPrefs.prefsName, Context.MODE_PRIVATE);
		preferences.edit()
		     .putInt(AppPrefs.applicationStateKey, state.ordinal())
		     .commit();
	}
	
	public static ApplicationState getPreviousState(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(AppPrefs.prefsName, Context.MODE_PRIVATE);
		// Uses the same ordinal mapping and default as getState.
		return ApplicationState.values()[preferences.getInt(AppPrefs.previousApplicationStateKey, 0)];
	}

	public static void setPreviousState(Context context, ApplicationState state) {
		SharedPreferences preferences = context.getSharedPreferences(AppPrefs.prefsName, Context.MODE_PRIVATE);
		preferences.edit()
		     .putInt(AppPrefs.previousApplicationStateKey, state.ordinal())
		     .commit();
	}
}
