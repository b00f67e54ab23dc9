/*
 * Click handler for the forward settings screen's error dialog.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.DialogInterface;

/**
 * OK button of the version-error dialog. Restores the logo in the info bar, then closes the
 * dialog.
 */
class ForwardErrorDialogListener implements DialogInterface.OnClickListener {

	final ForwardSettingsActivity activity;

	ForwardErrorDialogListener(final ForwardSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Dialog clicks arrive on the UI thread, so the logo can be put back directly, before the
		// dialog goes.
		activity.addBrandingLogo();
		dialog.cancel();
	}
}
