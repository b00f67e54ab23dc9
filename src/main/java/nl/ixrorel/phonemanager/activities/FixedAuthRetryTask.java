package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after a fixed-line AUTH error: the fixed credentials are gone, so the login screen
 * opens and the forward settings finish.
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
		activity.finish();
	}
}
