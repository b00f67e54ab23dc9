/*
 * Timer callback of the splash screen that records that the delay has passed and then asks the
 * activity to go on.
 */
package nl.ixrorel.phonemanager.activities;

/**
 * Posted by SplashActivity with the splash delay to a Handler of its UI thread, so it runs there,
 * the same thread as the login callbacks. Marks the delay as passed and lets the splash move on
 * when every login has answered.
 */
class SplashDelayTask implements Runnable {

    final SplashActivity activity;

    SplashDelayTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is set before the check, so proceedIfReady sees the delay as over.
        activity.delayElapsed = true;
        activity.proceedIfReady();
    }
}
