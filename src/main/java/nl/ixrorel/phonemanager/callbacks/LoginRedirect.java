/*
 * Sends the user to LoginActivity and finishes the owner fragment's activity; it runs the same
 * steps as LoginFallback and does not touch linked mode.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;

import nl.ixrorel.phonemanager.activities.LoginActivity;

class LoginRedirect implements Runnable {

    final MoodSelectorFragment owner;
    
    LoginRedirect(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }

    public void run() {
        final Intent i = new Intent(owner.getActivity(), LoginActivity.class);
        owner.startActivity(i);
        owner.getActivity().finish();
    }

}
