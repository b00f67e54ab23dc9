/*
 * Click handler for the login screen's error dialog.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.DialogInterface;

/**
 * OK button of the version-error dialog. Only closes the dialog; the login screen already shows
 * the "enter credentials" message.
 */
class LoginErrorDialogListener implements DialogInterface.OnClickListener {

	final LoginActivity activity;

	LoginErrorDialogListener(final LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// cancel() dismisses the dialog and also notifies any cancel listener set on it.
		dialog.cancel();
	}
}
