/*
 * Runs once on the Timer thread after the application's delay and sets its ready flag.
 */
package nl.ixrorel.phonemanager;

import java.util.TimerTask;

class StartupTimerTask extends TimerTask {
    final PhoneManagerApplication app;

    StartupTimerTask(final PhoneManagerApplication application) {
        this.app = application;
    }
    
    @Override
    public void run() {
        this.app.ready = true;
    }
}
