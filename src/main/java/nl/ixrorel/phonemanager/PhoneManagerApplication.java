/*
 * Holds shared timing state: a stored timestamp (lastTime, -1 until set), a fixed 10-minute
 * timeout of 600000 ms, and a ready flag. startTimer schedules a StartupTimerTask that sets ready
 * after 2000 ms, and stopTimer cancels both timer objects and clears ready.
 */
package nl.ixrorel.phonemanager;

import android.app.Application;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneManagerApplication extends Application {

    private long lastTime = -1;
    private long timeout = 1000 * 60 * 10; // 10 minuten
    /**
     * Volatile because StartupTimerTask writes it on the Timer thread while other threads read it.
     */
    public volatile boolean ready;
    private final long delay = 2000;
    private Timer timer;
    private TimerTask timerTask;

    public long getTimeout() {
        return timeout;
    }

    public void setLastTime(final long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }
    
    public void startTimer() {
        timer = new Timer();
        timerTask = new StartupTimerTask(this);
        timer.schedule(timerTask, delay); 
    }
    
    public void stopTimer() {
        if(timerTask != null) { 
            timerTask.cancel();
        }
        
        if (timer != null) {
            timer.cancel();
        }
        ready = false;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
