package nl.ixrorel.phonemanager.activities;

import android.content.DialogInterface;

/**
 * Closes the dialog when the user cancels.
 */
class MoodSettingsCancelListener implements DialogInterface.OnClickListener {

	/** Grab the activity. */
	final MoodSettingsActivity activity;
	MoodSettingsCancelListener(final MoodSettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int i) {
		// Only closes the dialog; the settings activity stays open and nothing is stored.
		dialog.cancel();
	}
}
