package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

/**
 * Runs 1000 ms after a fixed-line AUTH error, or after both lines failed in LINKED state. Unlike
 * the settings redirects, it sets no CLEAR_TOP flag.
 */
class SearchLoginRedirect implements Runnable {

    final SearchPhoneBookActivity activity;

    SearchLoginRedirect(SearchPhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity,
                LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
