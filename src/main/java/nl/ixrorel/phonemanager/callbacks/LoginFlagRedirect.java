/*
 * Opens LoginActivity, turns linked mode off in AppPrefs and then finishes the hosting activity.
 * The preference write uses the fragment's activity as its Context, so it runs before finish.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;

import nl.ixrorel.phonemanager.activities.LoginActivity;
import nl.ixrorel.phonemanager.utils.AppPrefs;

class LoginFlagRedirect implements Runnable {
    final MoodSelectorFragment owner;

    LoginFlagRedirect(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }

    public void run() {
        final Intent i = new Intent(owner.getActivity(), LoginActivity.class);
        this.owner.startActivity(i);
        AppPrefs.setLinkedMode(this.owner.getActivity(), false);
        this.owner.getActivity().finish();
    }
}
