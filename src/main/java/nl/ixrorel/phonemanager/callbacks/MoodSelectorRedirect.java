/*
 * Replaces the current screen with a new MoodSelectorActivity and clears linked mode in AppPrefs
 * before finishing the fragment's activity. Its steps match MoodSelectorFlagRedirect.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;

import nl.ixrorel.phonemanager.activities.MoodSelectorActivity;
import nl.ixrorel.phonemanager.utils.AppPrefs;

class MoodSelectorRedirect implements Runnable {

    final MoodSelectorFragment owner;

    MoodSelectorRedirect(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }

    public void run() {
        final Intent i = new Intent(owner.getActivity(), MoodSelectorActivity.class);
        this.owner.startActivity(i);
        AppPrefs.setLinkedMode(this.owner.getActivity(), false);
        this.owner.getActivity().finish();
    }
}
