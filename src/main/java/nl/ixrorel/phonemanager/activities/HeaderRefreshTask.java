/*
 * Runnable posted by HandlerTimerTask that adds the branding header back to the activity held by
 * that task.
 */
package nl.ixrorel.phonemanager.activities;

class HeaderRefreshTask implements Runnable {

    final HandlerTimerTask timerTask;

    HeaderRefreshTask(HandlerTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.activity.addBrandingHeader();
    }
}
