package nl.ixrorel.phonemanager.activities;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Asks the handler to reload and show the branding logo.
 */
class MoodSettingsRefreshTask extends TimerTask {
	/** Store a reference to the activity. */
	final MoodSettingsActivity activity;
	/** Store a reference to the handler. */
	private final Handler handler;

	 MoodSettingsRefreshTask(final MoodSettingsActivity settingsActivity, final Handler brandHandler) {
		activity = settingsActivity;
		handler = brandHandler;
	}

	/**
	 * The Timer runs this on its own background thread. Posting hands the logo reload to the
	 * handler's thread.
	 */
	@Override
	public void run() {
		// Tell the handler to reload the branding logo on its own thread
		handler.post(new MoodSettingsRefreshRunnable(this));
	}
}
