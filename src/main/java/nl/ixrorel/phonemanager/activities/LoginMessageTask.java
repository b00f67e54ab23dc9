/*
 * Timer task for the login screen's info bar that, when due, posts a request to show the
 * credentials prompt again.
 */
package nl.ixrorel.phonemanager.activities;

import android.os.Handler;

import java.util.TimerTask;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.MessageType;

/**
 * Ends a timed message of the login screen. There is no logo before sign-in, so the bar goes back
 * to the "enter credentials" message the screen opens with, shown untimed.
 */
class LoginMessageTask extends TimerTask {
	/** Store a reference to the activity. */
	final LoginActivity activity;
	/** Store a reference to the handler. */
	private final Handler handler;

	/**
	 * The handler must be bound to the UI thread, since the posted runnable updates views.
	 */
	LoginMessageTask(final LoginActivity loginActivity, final Handler messageHandler) {
		activity = loginActivity;
		handler = messageHandler;
	}

	/**
	 * The Timer runs this on its own background thread. Posting hands the message to the
	 * handler's thread.
	 */
	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.showMessageTimed(activity.getString(R.string.enter_credentials), MessageType.INFO, false);
			}
		});
	}
}
