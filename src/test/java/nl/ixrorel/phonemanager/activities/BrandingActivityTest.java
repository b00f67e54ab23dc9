/*
 * Exercises the provider screen reached from the logo. Each case signs in with one of the stub
 * service's accounts, opens BrandingActivity with the intent the logo tap produced, and checks
 * what its buttons start.
 */
package nl.ixrorel.phonemanager.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import nl.ixrorel.phonemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PhoneService;

/** The provider's screen, opened by a tap on the logo in the mood selector's info bar. */
@RunWith(RobolectricTestRunner.class)
public class BrandingActivityTest {
	private PhoneService service;

	@Before
	public void start() throws Exception {
		// Starts a stub phone service for each case; stop() shuts it down afterwards.
		service = Screens.start();
	}

	@After
	public void stop() {
		service.stop();
	}

	/** The screen's button's click; returns the intent it starts. */
	private static Intent press(BrandingActivity branding, int button) {
		branding.findViewById(button).performClick();
		// Consumes the next started intent, or returns null when the click started nothing.
		return shadowOf(branding).getNextStartedActivity();
	}

	@Test
	public void theProvidersLinksOpenTheBrowserTheDiallerAndMail() throws Exception {
		Screens.signIn("31201234567", "tulp2024");
		BrandingActivity branding = Screens.open(BrandingActivity.class, Screens.tap(R.id.logoImg));
		assertEquals("Bakkerij Jansen Telefonie", ((TextView) branding.findViewById(R.id.title)).getText().toString());

		Intent web = press(branding, R.id.website);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.bakkerij-jansen.example", web.getDataString());
		Intent call = press(branding, R.id.call);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0201234500", call.getDataString());
		// The mail button's started intent wraps the mail intent in EXTRA_INTENT, as a chooser
		// intent does, so the recipients are read from the inner one.
		Intent mail = press(branding, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "info@bakkerij-jansen.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A tap on the logo inside the screen finishes it.
		branding.findViewById(R.id.logoImg).performClick();
		assertTrue(branding.isFinishing());
	}

	@Test
	public void aWebsiteNoAppCanOpenLeavesTheScreenUp() throws Exception {
		Screens.signIn("31201234567", "tulp2024");
		BrandingActivity branding = Screens.open(BrandingActivity.class, Screens.tap(R.id.logoImg));
		// With activity checking on, Robolectric throws ActivityNotFoundException when no activity
		// resolves an intent. Nothing is then recorded as started, and the screen must stay open,
		// so the click has to handle the failure.
		shadowOf(branding.getApplication()).checkActivities(true);

		assertNull(press(branding, R.id.website));
		assertFalse(branding.isFinishing());
	}

	@Test
	public void aBrandingWithoutLinksHidesTheButtons() throws Exception {
		// This account's branding has no website, phone or mail, so all three buttons are GONE.
		Screens.signIn("31612345678", "molen77");
		BrandingActivity branding = Screens.open(BrandingActivity.class, Screens.tap(R.id.logoImg));

		assertEquals(View.GONE, branding.findViewById(R.id.website).getVisibility());
		assertEquals(View.GONE, branding.findViewById(R.id.call).getVisibility());
		assertEquals(View.GONE, branding.findViewById(R.id.email).getVisibility());
	}
}
