/*
 * Covers logging out the fixed account from the logout screen that a long press on its tile opens.
 * Each test first signs the fixed account in through the real sign-in screen against a local
 * PhoneService, with the contacts provider registered, using the Screens helpers. The tests check
 * the confirm dialog, which account remains in AppPrefs and StateStore, and which screen opens
 * next: the sign-in screen when the only account leaves, the selector when a second account stays,
 * nothing on cancel.
 */
package nl.ixrorel.phonemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PhoneService;

/** Logout, opened by a long press on the tile of the fixed account. */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {
	private PhoneService service;

	@Before
	public void signInFixed() throws Exception {
		service = Screens.start();
		// Signs in with valid fixed credentials; the intent of the selector it opens is not needed
		// here.
		Screens.signIn("31201234567", "tulp2024");
	}

	@After
	public void stop() {
		service.stop();
	}

	/** Opens logout from the fixed tile and taps logout; returns the confirm dialog. */
	private static AlertDialog confirm(LogoutActivity logout) {
		// Tapping logout only asks for confirmation; nothing is removed until a dialog button is
		// pressed.
		logout.findViewById(R.id.logout).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theOnlyAccountLogsOutToTheSignInScreenWithItsNumber() throws Exception {
		LogoutActivity logout = Screens.open(LogoutActivity.class, Screens.longPress(R.id.fixedLayout));
		assertEquals(logout.getString(R.string.fixed), ((TextView) logout.findViewById(R.id.title)).getText().toString());
		// The subtitle shows the account name as the service reported it at sign-in.
		assertEquals("Bakkerij Jansen", ((TextView) logout.findViewById(R.id.subtitle)).getText().toString());

		AlertDialog dialog = confirm(logout);
		// The confirm message embeds the number of the account being logged out.
		assertEquals(logout.getString(R.string.confirm_logout, "31201234567"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Waits up to 10 s for the next screen, which must be the sign-in screen.
		LoginActivity login = Screens.open(LoginActivity.class, Screens.next(logout));
		assertFalse(AppPrefs.hasFixedAccount(logout));
		// The sign-in screen is opened with the number of the account that just left already
		// filled in.
		assertEquals("31201234567", ((EditText) login.findViewById(R.id.account_number)).getText().toString());
	}

	@Test
	public void withTwoAccountsTheOtherStaysAndItsPageOpens() throws Exception {
		MoodSettingsActivity settings = Screens.open(MoodSettingsActivity.class, Screens.longPress(R.id.mobileLayout));
		// Signs the mobile account in as well, so there are two accounts when the fixed one
		// leaves.
		Screens.submit(settings, "31612345678", "molen77");
		LogoutActivity logout = Screens.open(LogoutActivity.class, Screens.longPress(R.id.fixedLayout));

		confirm(logout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// With one account left, the selector reopens instead of the sign-in screen, and the state
		// drops to MOBILE.
		assertEquals(MoodSelectorActivity.class.getName(), Screens.next(logout).getComponent().getClassName());
		assertEquals(ApplicationState.MOBILE, StateStore.getState(logout));
		assertFalse(AppPrefs.hasFixedAccount(logout));
		assertTrue(AppPrefs.hasMobileAccount(logout));
		// The mobile account's forward to the fixed line keeps the number of the account that left.
		assertEquals("31201234567", BackupContactPrefs.getBackupFixedContact(logout).getNumber());
	}

	@Test
	public void cancelKeepsTheAccount() {
		LogoutActivity logout = Screens.open(LogoutActivity.class, Screens.longPress(R.id.fixedLayout));

		confirm(logout).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so any work the cancel posts has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AppPrefs.hasFixedAccount(logout));
		assertNull(shadowOf(logout).getNextStartedActivity());
		// Cancel leaves the screen open and starts nothing.
		assertFalse(logout.isFinishing());
	}
}
