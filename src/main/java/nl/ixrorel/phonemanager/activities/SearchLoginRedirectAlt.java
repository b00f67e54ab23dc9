/*
 * Runnable posted 1000 ms after a mobile-line AUTH error in MOBILE state. It opens LoginActivity
 * without CLEAR_TOP and finishes the search screen.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Intent;

class SearchLoginRedirectAlt implements Runnable {

    final SearchPhoneBookActivity activity;

    SearchLoginRedirectAlt(SearchPhoneBookActivity activity) {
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
