package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;

import nl.ixrorel.phonemanager.activities.MoodSelectorActivity;
import nl.ixrorel.phonemanager.utils.AppPrefs;

class MoodSelectorRedirect implements Runnable {

    final MoodSelectorFragment owner;

    MoodSelectorRedirect(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }

    /**
     * Opens the mood selector, turns linked mode off, then finishes the host activity.
     */
    public void run() {
        final Intent i = new Intent(owner.getHostActivity(), MoodSelectorActivity.class);
        this.owner.launch(i);
        AppPrefs.setLinkedMode(this.owner.getHostActivity(), false);
        this.owner.getHostActivity().finish();
    }
}
