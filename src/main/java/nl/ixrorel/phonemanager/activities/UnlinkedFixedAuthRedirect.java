package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after a fixed-line AUTH error in UNLINKED_FIXED. The state was already moved to
 * MOBILE, so the mood selector reopens for the mobile line that remains.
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
        activity.finish();
    }
}
