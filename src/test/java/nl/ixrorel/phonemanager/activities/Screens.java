/*
 * Shared helpers for the activity tests: starting the local PhoneService and the contacts
 * provider, signing in as a user would, pressing tiles of the mood selector, and waiting for the
 * screen an action starts. Background tasks are not made inline here, so every result is reached
 * through await, which idles the main looper and sleeps in turns until a condition holds or 10 s
 * pass. signIn and submit build on type and next; press builds a selector, presses a view and
 * returns the intent it started. The caller must stop the returned service; start does not clear
 * the server property afterwards.
 */
package nl.ixrorel.phonemanager.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import nl.ixrorel.phonemanager.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.ContactsProvider;
import stubs.PhoneService;

/**
 * Test help for the screens of issue 8: the stand-ins, the sign-in as the user does it, and the
 * screens the app starts.
 */
final class Screens {

	/** Starts the phone-service stand-in, points the app at it and registers the contacts stand-in. */
	static PhoneService start() throws IOException {
		PhoneService service = PhoneService.start(0);
		System.setProperty("phonemanager.server", service.url());
		// Registers ContactsProvider under the "com.android.contacts" authority so contact queries
		// in the app reach it.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		return service;
	}

	/** Signs an account in on the sign-in screen; returns the intent of the screen it opens. */
	static Intent signIn(String login, String password) throws InterruptedException {
		// A fresh sign-in screen per call; only its started intent is returned.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return submit(screen, login, password);
	}

	/** Types the account and password into the screen's fields and taps its sign-in button. */
	static void type(Activity screen, String login, String password) {
		((EditText) screen.findViewById(R.id.account_number)).setText(login);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		// Works on any screen whose layout has these three ids, such as the sign-in and settings
		// screens.
		screen.findViewById(R.id.loginbutton).performClick();
	}

	/** type, then the intent of the screen the sign-in opens. */
	static Intent submit(Activity screen, String login, String password) throws InterruptedException {
		type(screen, login, password);
		return next(screen);
	}

	/** Long press on a tile of the mood selector; returns the intent of the screen it starts. */
	static Intent longPress(int tile) {
		return press(tile, true);
	}

	/** Tap on a view of the mood selector; returns the intent of the screen it starts. */
	static Intent tap(int view) {
		return press(view, false);
	}

	/**
	 * Each call builds a new selector, so tiles reflect the prefs stored at that moment.
	 */
	private static Intent press(int id, boolean longPress) {
		ActivityController<MoodSelectorActivity> selector = Robolectric.buildActivity(MoodSelectorActivity.class).setup();
		// Idles before pressing so work posted during setup has run.
		shadowOf(Looper.getMainLooper()).idle();
		View view = selector.get().findViewById(id);
		if (longPress) {
			view.performLongClick();
		} else {
			view.performClick();
		}
		// Taken straight away; press does not wait, so only screens started directly by the press
		// are returned, otherwise null.
		Intent next = shadowOf(selector.get()).getNextStartedActivity();
		// Only a selector that finished itself is taken through pause, stop and destroy; one that
		// stays open is left as it is.
		if (selector.get().isFinishing()) {
			// As the system does with a finished screen.
			selector.pause().stop().destroy();
		}
		return next;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Builds the given screen with the intent and takes it through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent of the next screen this one starts, once one is started (null after 10 s). */
	static Intent next(Activity screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The assignment inside the lambda keeps the intent found; if none comes within 10 s await
		// returns quietly and next gives null.
		await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper while the background tasks run on their threads, until done (at most 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of idle then check then 100 ms sleep, so about 10 s of real time; the
		// condition is checked after each idle, and a timeout returns without failing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
	}

	/** The text the info bar shows. */
	static String message(Activity screen) {
		// Reads only the child the info bar currently shows.
		ViewFlipper bar = screen.findViewById(R.id.infoBar);
		return ((TextView) bar.getCurrentView().findViewById(R.id.messageLabel)).getText().toString();
	}
}
