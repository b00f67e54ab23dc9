/*
 * Timer task for the forward settings screen's info bar that ends a message being shown.
 */
package nl.ixrorel.phonemanager.activities;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread, so it only posts the logo reload to the handler's
 * thread, which puts the branding logo back in place of the message.
 */
class MessageClearTask extends TimerTask {
	/** Store a reference to the activity. */
	final ForwardSettingsActivity activity;
	/** Store a reference to the handler. */
	private final Handler handler;

	/**
	 * The handler must be bound to the UI thread, since the posted addBrandingLogo call changes
	 * views.
	 */
	MessageClearTask(final ForwardSettingsActivity forwardSettingsActivity, final Handler clearHandler) {
		activity = forwardSettingsActivity;
		handler = clearHandler;
	}

	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.addBrandingLogo();
			}
		});
	}
}
