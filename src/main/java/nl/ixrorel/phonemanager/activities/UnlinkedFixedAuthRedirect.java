/*
 * Same redirect as FixedToMobileRetryTask, but for the phone book search screen: the mood selector
 * replaces that screen.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after an AUTH error of one line in UNLINKED_FIXED or UNLINKED_MOBILE. The state was
 * already moved to the other line, so the mood selector reopens for the line that remains.
 */
class UnlinkedFixedAuthRedirect implements Runnable {

    final SearchPhoneBookActivity activity;

    UnlinkedFixedAuthRedirect(SearchPhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity,
                MoodSelectorActivity.class);
        activity.startActivity(intent);
        // Finishing after the start keeps the search screen out of the back stack.
        activity.finish();
    }
}
