/*
 * Opens LoginActivity from the owner fragment and then finishes the hosting activity, so Back does
 * not return to it. Linked mode is left unchanged.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;

import nl.ixrorel.phonemanager.activities.LoginActivity;

class LoginFallback implements Runnable {

    final MoodSelectorFragment owner;
    
    LoginFallback(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }
    
    public void run() {
        Intent i = new Intent(owner.getActivity(), LoginActivity.class);
        this.owner.startActivity(i);
        this.owner.getActivity().finish();
    }
}
