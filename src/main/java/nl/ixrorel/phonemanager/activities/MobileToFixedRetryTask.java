package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after an AUTH error of the mobile side in UNLINKED_MOBILE. The state was already
 * moved to FIXED, so the mood selector reopens for the surviving fixed account.
 */
class MobileToFixedRetryTask implements Runnable {

	final ForwardSettingsActivity activity;

	MobileToFixedRetryTask(final ForwardSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, MoodSelectorActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
