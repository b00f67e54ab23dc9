/*
 * Restarts the mood selector: it launches MoodSelectorActivity, stores linked mode as false
 * through AppPrefs, then finishes the hosting activity. Its body is the same as
 * MoodSelectorRedirect.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;

import nl.ixrorel.phonemanager.activities.MoodSelectorActivity;
import nl.ixrorel.phonemanager.utils.AppPrefs;

class MoodSelectorRetry implements Runnable {
    final MoodSelectorFragment owner;

    MoodSelectorRetry(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }

    public void run() {
        final Intent i = new Intent(owner.getActivity(), MoodSelectorActivity.class);
        this.owner.startActivity(i);
        AppPrefs.setLinkedMode(this.owner.getActivity(), false);
        this.owner.getActivity().finish();
    }
}
