/*
 * Click handler on the forward settings logo that starts BrandingActivity for the screen's current
 * state.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Intent;
import android.view.View;

import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;

/**
 * Opens the branding screen for the current state when the logo is clicked. The forward settings
 * stay open, so going back returns to them.
 */
class ForwardLogoClickListener implements View.OnClickListener {
	/** Grab the activity. */
	final ForwardSettingsActivity activity;

	ForwardLogoClickListener(final ForwardSettingsActivity forwardSettingsActivity) {
		activity = forwardSettingsActivity;
	}

	@Override
	public void onClick(final View view) {
		Intent intent = new Intent(activity, BrandingActivity.class);
		// The state travels by its name under the mood selector fragment's extra key, the same key
		// the tests use to open screens with a state.
		intent.putExtra(MoodSelectorFragment.applicationStateExtra, activity.state.getName());
		activity.startActivity(intent);
	}
}
