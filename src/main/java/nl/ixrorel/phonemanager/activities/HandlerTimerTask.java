/*
 * Timer task for SearchPhoneBookActivity. When it fires on the Timer's own thread, it posts a
 * HeaderRefreshTask to the given Handler, so the header is rebuilt on that Handler's thread.
 */
package nl.ixrorel.phonemanager.activities;

import android.os.Handler;

import java.util.TimerTask;

class HandlerTimerTask extends TimerTask {
    final SearchPhoneBookActivity activity;
    private final Handler handler;

    HandlerTimerTask(SearchPhoneBookActivity activity,
                     Handler handler) {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(new HeaderRefreshTask(this));

    }
}
