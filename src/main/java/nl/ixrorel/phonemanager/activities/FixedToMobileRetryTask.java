package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after an AUTH error of the fixed side in UNLINKED_FIXED. The state was already moved
 * to MOBILE, so the mood selector reopens for the surviving mobile account.
 */
class FixedToMobileRetryTask implements Runnable {

	final ForwardSettingsActivity activity;

	FixedToMobileRetryTask(final ForwardSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(activity, MoodSelectorActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
