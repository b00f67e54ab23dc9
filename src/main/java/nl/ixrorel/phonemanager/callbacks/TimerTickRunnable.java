/*
 * Runs on the Handler's thread for each HandlerTimerTask tick and asks the owner fragment to show
 * its branding logo.
 */
package nl.ixrorel.phonemanager.callbacks;

class TimerTickRunnable implements Runnable {
    
    final HandlerTimerTask task;

    TimerTickRunnable(final HandlerTimerTask handlerTimerTask) {
        this.task = handlerTimerTask;
    }

    @Override
    public void run() {
        this.task.owner.showBrandingLogo();
    }
}
