package nl.ixrorel.phonemanager.activities;

/**
 * Posted to the handler by the parent task, reloads the branding logo of
 * the settings activity.
 */
class MoodSettingsRefreshRunnable implements Runnable {
	/** The parent task that created this refresh runnable. */
	final MoodSettingsRefreshTask task;

	MoodSettingsRefreshRunnable(final MoodSettingsRefreshTask settingsRefreshTask) {
		task = settingsRefreshTask;
	}

	/**
	 * This runs on the handler's thread and reaches the activity through the task that posted it.
	 */
	@Override
	public void run() {
		// Reload branding image and view (if any)
		task.activity.addBrandingLogo();
	}
}
