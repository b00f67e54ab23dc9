/*
 * Checks a cold start. The splash screen waits out its delay on the main looper, then starts the
 * login screen, which opens on the "enter credentials" message.
 */
package nl.ixrorel.phonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import nl.ixrorel.phonemanager.activities.LoginActivity;
import nl.ixrorel.phonemanager.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartPassesTheSplashToTheSignInScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());

		// At 1900 ms nothing had started; after 100 ms more, at 2000 ms, the login screen has, so
		// the splash delay lies above 1900 ms and at most 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Builds the login screen from the intent the splash started, as the system would.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		TextView message = login.findViewById(R.id.messageLabel);
		assertEquals(login.getString(R.string.enter_credentials), message.getText().toString());
	}
}
