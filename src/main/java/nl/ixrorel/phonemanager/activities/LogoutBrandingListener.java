package nl.ixrorel.phonemanager.activities;

import android.content.Intent;
import android.view.View;

import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;

/**
 * Opens the branding screen for the current state when the view is clicked.
 */
class LogoutBrandingListener implements View.OnClickListener {
	/** Grab the activity. */
	final LogoutActivity activity;

	LogoutBrandingListener(final LogoutActivity logoutActivity) {
		activity = logoutActivity;
	}

	@Override
	public void onClick(final View view) {
		// The branding screen gets the current state by name. This activity is not finished, so
		// going back returns here.
		Intent intent = new Intent(activity, BrandingActivity.class);
		intent.putExtra(MoodSelectorFragment.applicationStateExtra, activity.currentState.getName());
		activity.startActivity(intent);
	}

}
