/*
 * Runnable that builds a MoodSelectorActivity intent with CLEAR_TOP from the given context, starts
 * it through the MoodSettingsActivity and then finishes that activity.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.content.Intent;

class MoodSelectorRedirectAlt implements Runnable {

	final MoodSettingsActivity activity;
	private final Context context;

	MoodSelectorRedirectAlt(MoodSettingsActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run() {
		Intent intent = new Intent(context,
				MoodSelectorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
