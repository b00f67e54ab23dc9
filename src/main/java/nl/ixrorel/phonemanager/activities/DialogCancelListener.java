/*
 * Dialog button handler whose click only cancels the dialog that was clicked.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final MoodSettingsActivity activity;

	DialogCancelListener(MoodSettingsActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
