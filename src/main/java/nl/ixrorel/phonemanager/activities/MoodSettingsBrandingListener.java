package nl.ixrorel.phonemanager.activities;

import android.content.Intent;
import android.view.View;

import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;

/**
 * Called when the user clicks on the branding, navigates to the branding screen.
 */
class MoodSettingsBrandingListener implements View.OnClickListener {
	/** Grab the parent activity. */
	final MoodSettingsActivity activity;

	MoodSettingsBrandingListener(final MoodSettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public void onClick(final View view) {
		// Launch the Branding screen
		Intent intent = new Intent(activity, BrandingActivity.class);
		// The settings state is passed by name. The activity is not finished, so going back
		// returns to the settings.
		intent.putExtra(MoodSelectorFragment.applicationStateExtra, activity.state.getName());
		activity.startActivity(intent);
	}

}
