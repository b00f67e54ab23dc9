/*
 * Timer task that, on each run, posts a TimerTickRunnable to the given Handler, so the owner's
 * work runs on that Handler's thread and not on the Timer thread.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.os.Handler;

import java.util.TimerTask;

class HandlerTimerTask extends TimerTask {
    final MoodSelectorFragment owner;

    private final Handler handler;
    
    HandlerTimerTask(final MoodSelectorFragment moodSelectorFragment, final Handler handler) {
        this.owner = moodSelectorFragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.post(new TimerTickRunnable(this));
    }
}
