package nl.ixrorel.phonemanager.activities;

import android.content.DialogInterface;

/**
 * Called when the users cancels logging out, the dialog will only be closed.
 */
class LogoutCancelListener implements DialogInterface.OnClickListener {

    /** Grab the activity. */
    final LogoutActivity activity;

    /**
     * Only closes the dialog; no preference is cleared and the logout screen stays open.
     */
    LogoutCancelListener(final LogoutActivity logoutActivity) {
        activity = logoutActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
