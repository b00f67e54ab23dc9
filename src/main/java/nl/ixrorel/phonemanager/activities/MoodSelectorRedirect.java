/*
 * Delayed-navigation runnable that opens MoodSelectorActivity with CLEAR_TOP and finishes the
 * given MoodSettingsActivity.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.content.Intent;

class MoodSelectorRedirect implements Runnable {

    final MoodSettingsActivity activity;
    private final Context context;

    MoodSelectorRedirect(MoodSettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // The intent is built with the passed context, while starting and finishing go through the
        // activity.
        Intent intent = new Intent(context, MoodSelectorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();

    }
}
