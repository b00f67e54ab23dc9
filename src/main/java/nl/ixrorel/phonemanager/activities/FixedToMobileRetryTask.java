/*
 * Replaces the forward settings screen with the mood selector.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after an AUTH error of one side in UNLINKED_FIXED or UNLINKED_MOBILE. The state was
 * already moved to the other side, so the mood selector reopens for the surviving account.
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
		// Finishing after the start keeps the forward settings out of the back stack; the intent
		// carries no extras.
		activity.finish();
	}
}
