package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.NumberBO;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.StateStore;

/**
 * Called when the user confirms logging out.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    /** Store context. */
    private final Context context;
    /** Grab the activity. */
    final LogoutActivity activity;

    /**
     * Keeps the activity for reading and writing preferences and for navigation; the context is
     * used for clearing preferences and for building the intent.
     */
    LogoutConfirmListener(final LogoutActivity logoutActivity,
            final Context context) {
        activity = logoutActivity;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is closed first; everything below then runs whether or not it was already
        // dismissed.
        dialog.cancel();
        Intent intent = null;
        NumberBO backup;
        switch (activity.originalState) {
            case FIXED:
                ContactPrefs.clearPreferences(context);
                // After logout, go to the login screen
                intent = new Intent(context, LoginActivity.class);
                break;
            case MOBILE:
                BackupContactPrefs.clearBackupPreferences(context);
                // After logout, go to the login screen
                intent = new Intent(context, LoginActivity.class);
                break;
            case UNLINKED_FIXED:
                // The account number must be copied into the mobile account's fixed contact
                // before ContactPrefs is cleared; reversing these steps would lose it. The state
                // then becomes MOBILE.
                backup = new NumberBO(ContactPrefs.getAccountNumber(activity), "");
                BackupContactPrefs.setBackupFixedContact(activity, backup);
                ContactPrefs.clearPreferences(context);
                StateStore.setState(activity, ApplicationState.MOBILE);
                AppPrefs.setLinkedMode(activity, false);
                // After logout, go to the mood selector screen
                intent = new Intent(context, MoodSelectorActivity.class);
                break;
            case UNLINKED_MOBILE:
                // Mirror of the fixed case: the account number is copied into ContactPrefs before
                // the backup is cleared, and the state becomes FIXED.
                backup = new NumberBO(BackupContactPrefs.getBackupAccountNumber(activity), "");
                ContactPrefs.setMobileContact(activity, backup);
                BackupContactPrefs.clearBackupPreferences(context);
                StateStore.setState(activity, ApplicationState.FIXED);
                AppPrefs.setLinkedMode(activity, false);
                // After logout, go to the mood selector screen
                intent = new Intent(context, MoodSelectorActivity.class);
                break;
            default:
                break;
        }
        activity.startActivity(intent);
        activity.finish();
    }

}
