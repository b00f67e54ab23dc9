/*
 * Replaces the forward settings screen with the login screen.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after an AUTH error in FIXED or MOBILE, or after both sides of a LINKED account
 * failed AUTH: no account is left, so the login screen opens and the forward settings finish.
 */
class FixedAuthRetryTask implements Runnable {

	final ForwardSettingsActivity activity;

	FixedAuthRetryTask(final ForwardSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		// Finishing after the start keeps the forward settings out of the back stack, so back from
		// the login screen does not return to it.
		activity.finish();
	}
}
