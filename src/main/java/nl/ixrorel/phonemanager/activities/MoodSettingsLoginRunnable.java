package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.content.Intent;

/**
 * Redirects to the Login screen and finishes the settings activity.
 */
class MoodSettingsLoginRunnable implements Runnable {
    /** Grab a handle to the activity. */
    final MoodSettingsActivity activity;

    /** Store a pointer to the context. */
    private final Context context;

    MoodSettingsLoginRunnable(final MoodSettingsActivity settingsActivity, final Context context) {
        activity = settingsActivity;
        this.context = context;
    }

    @Override
    public void run() {
        // Redirect to the login activity
        final Intent intent = new Intent(context, LoginActivity.class);
        // Clear the stack above
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP, a LoginActivity already in the task is brought forward and the
        // activities above it are removed. Otherwise a new one starts.
        activity.startActivity(intent);
        // Finish this one
        activity.finish();
    }
}
