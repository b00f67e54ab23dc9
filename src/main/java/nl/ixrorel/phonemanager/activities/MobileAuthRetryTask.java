package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after a mobile-line AUTH error: the mobile credentials are gone, so the login screen
 * opens and the forward settings finish.
 */
class MobileAuthRetryTask implements Runnable {

	final ForwardSettingsActivity activity;

	MobileAuthRetryTask(final ForwardSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
