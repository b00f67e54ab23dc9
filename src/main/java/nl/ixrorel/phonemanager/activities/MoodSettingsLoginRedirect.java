/*
 * Runnable that sends a MoodSettingsActivity to LoginActivity with CLEAR_TOP and finishes it,
 * building the intent from the given context.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.content.Intent;

class MoodSettingsLoginRedirect implements Runnable {

	final MoodSettingsActivity activity;
	private final Context context;
	
	MoodSettingsLoginRedirect(MoodSettingsActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run() {
		Intent intent = new Intent(context,
				LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
		
	}
}
