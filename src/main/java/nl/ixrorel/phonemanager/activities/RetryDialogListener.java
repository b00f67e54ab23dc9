/*
 * OK handler for SearchPhoneBookActivity's version-error alert. It adds the branding header back
 * to the info bar, then cancels the dialog.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final SearchPhoneBookActivity activity;

    RetryDialogListener(
            SearchPhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.addBrandingHeader();
        dialog.cancel();
    }
}
