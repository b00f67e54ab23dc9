package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after a mobile-line AUTH error in UNLINKED_MOBILE. The state was already moved to
 * FIXED, so the mood selector reopens for the fixed line that remains.
 */
class UnlinkedMobileAuthRedirect implements Runnable {

    final SearchPhoneBookActivity activity;

    UnlinkedMobileAuthRedirect(SearchPhoneBookActivity activity) {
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
