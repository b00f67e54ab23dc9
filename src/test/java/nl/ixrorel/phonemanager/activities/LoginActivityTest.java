/*
 * Drives the sign-in screen, the splash start and the re-login after a background timeout against
 * a local PhoneService started for each test. Each test checks the info-bar message, the stored
 * ApplicationState, which credentials were cleared and which activity is started next.
 * startService points the app at the service through the "phonemanager.server" system property and
 * makes AsyncTasks run inline, so a click followed by idling the main looper completes a sign-in.
 * Tests that need to control timing replace the executor with a list that collects the tasks, then
 * run the tasks by hand in a chosen order. Credentials are seeded through ContactPrefs for the
 * fixed account and BackupContactPrefs for the second account before any screen is built.
 */
package nl.ixrorel.phonemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import nl.ixrorel.phonemanager.PhoneManagerApplication;
import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PhoneService;

/**
 * Start, sign-in and re-login (issue 4) against the phone service stand-in. AsyncTasks run on the
 * calling thread here; idling the main looper then delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static final String FIXED = "31201234567", FIXED_PASSWORD = "tulp2024";
	private static final String MOBILE = "31612345678", MOBILE_PASSWORD = "molen77";

	/**
	 * Replaced in every startService and stopped in stopService, so no test sees another test's
	 * service or its changed settings.
	 */
	private PhoneService service;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startService() throws Exception {
		service = PhoneService.start(0);
		// Set before any screen is built so every request in the test goes to this service;
		// stopService clears it again so it does not carry over into other test classes.
		System.setProperty("phonemanager.server", service.url());
		// Each AsyncTask body runs at once on the calling thread, but its result is still posted
		// to the main looper, which is why every click here is followed by idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopService() {
		System.clearProperty("phonemanager.server");
		service.stop();
	}

	/**
	 * Builds the stored form of a password: SHA-256 over the login followed directly by the
	 * password, UTF-8 encoded, as 64 lowercase hex characters. Tests store this rather than the
	 * plain password to model credentials kept from an earlier sign-in.
	 */
	private static String passEnc(String login, String password) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((login + password).getBytes("UTF-8")));
	}

	/**
	 * Reads only the label of the child the info bar currently shows; a message on another child
	 * of the flipper is not seen.
	 */
	private static String message(BaseActivity activity) {
		return ((TextView) activity.infoBar.getCurrentView().findViewById(R.id.messageLabel)).getText().toString();
	}

	/**
	 * With the inline executor from startService, the login reply has already been handled when
	 * this returns; if a test has replaced the executor, the task is only queued.
	 */
	private static LoginActivity signIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_number)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** The state after a stay in the background longer than the timeout. */
	private void expire() {
		// The cast holds because the Robolectric application is the app's own
		// PhoneManagerApplication class.
		PhoneManagerApplication application = (PhoneManagerApplication) context;
		application.ready = true;
		// Backdates the last-use time by the timeout plus 1 ms so the elapsed time is strictly
		// over the limit; with a timeout of 300000 ms the last time becomes now minus 300001.
		application.setLastTime(System.currentTimeMillis() - application.getTimeout() - 1);
	}

	private static String started(android.app.Activity activity) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next one
		// or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void signInWithTheFixedAccountOpensTheMoodSelector() {
		LoginActivity login = signIn(FIXED, FIXED_PASSWORD);

		assertEquals(login.getString(R.string.login_success), message(login));
		assertEquals(ApplicationState.FIXED, StateStore.getState(login));
		// The login's intent is passed on to build the selector so it receives whatever extras the
		// login put in it.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MoodSelectorActivity.class.getName(), next.getComponent().getClassName());
		MoodSelectorActivity selector = Robolectric.buildActivity(MoodSelectorActivity.class, next).setup().get();
		assertEquals(FIXED, ((TextView) selector.findViewById(R.id.fixed_number)).getText().toString());
	}

	@Test
	public void startWithStoredCredentialsSignsInWithPassEncAndOpensTheMoodSelector() throws Exception {
		ContactPrefs.setAccountNumber(context, FIXED);
		ContactPrefs.setPassword(context, passEnc(FIXED, FIXED_PASSWORD));

		// Only the stored, hashed credentials are present; no field is typed.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// After a plain idle nothing is started yet; only after 2000 ms of looper time does the
		// splash start the selector, so its next screen is posted with a delay of at most that.
		assertNull(started(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		assertEquals(MoodSelectorActivity.class.getName(), started(splash));
		assertEquals(ApplicationState.FIXED, StateStore.getState(context));
	}

	@Test
	public void refusedStoredCredentialsAreClearedAndTheSignInScreenOpens() {
		// Only the second account is stored, with a password the service refuses.
		BackupContactPrefs.setBackupAccountNumber(context, MOBILE);
		BackupContactPrefs.setBackupPassword(context, "stale");

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		assertEquals(LoginActivity.class.getName(), started(splash));
		// The refused password is replaced by an empty string rather than kept.
		assertEquals("", BackupContactPrefs.getBackupPassword(context));
	}

	@Test
	public void emptyFieldsWarnAndSendNothing() {
		List<Runnable> sent = new ArrayList<>();
		// Tasks are collected instead of run; any sign-in that got past the field checks would
		// leave a task in sent.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		// Cases pair by index with warnings: both empty gives empty_credentials, password empty
		// gives enter_password, account empty gives enter_account.
		String[][] fields = { { "", "" }, { FIXED, "" }, { "", FIXED_PASSWORD } };
		int[] warnings = { R.string.empty_credentials, R.string.enter_password, R.string.enter_account };
		for (int i = 0; i < fields.length; i++) {
			LoginActivity login = signIn(fields[i][0], fields[i][1]);
			assertEquals(login.getString(warnings[i]), message(login));
			// The button must stay usable after a refused attempt so the user can try again.
			assertTrue(login.findViewById(R.id.loginbutton).isEnabled());
		}
		assertTrue(sent.isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheAuthErrorUntilItRunsOut() throws Exception {
		LoginActivity login = signIn(FIXED, "wrong");
		String auth = login.getString(R.string.login_error_auth);
		assertEquals(auth, message(login));
		assertTrue(login.findViewById(R.id.loginbutton).isEnabled());
		assertNull(started(login));

		// Polls in real time, up to 50 rounds of 100 ms (5 s), idling the looper each round, and
		// stops as soon as the auth message is gone.
		for (int i = 0; i < 50 && message(login).equals(auth); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(login.getString(R.string.enter_credentials), message(login));
	}

	@Test
	public void refusedVersionShowsTheDialogThatOkCloses() {
		// Raises the version the service accepts so this otherwise valid sign-in is refused with
		// the version error.
		service.setMinVersion(4);
		signIn(FIXED, FIXED_PASSWORD);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(dialog.getContext().getString(R.string.login_error_version), shadowOf(dialog).getMessage().toString());
		// Taps OK and idles; the dialog must then be closed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void mobileSignInStoresMobileOrUnlinkedMobileAfterFixed() {
		signIn(MOBILE, MOBILE_PASSWORD);
		assertEquals(ApplicationState.MOBILE, StateStore.getState(context));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fixed account state is set first, so this second mobile sign-in is stored as
		// UNLINKED_MOBILE rather than MOBILE as in the first half.
		StateStore.setState(login, ApplicationState.FIXED);
		((EditText) login.findViewById(R.id.account_number)).setText(MOBILE);
		((EditText) login.findViewById(R.id.password)).setText(MOBILE_PASSWORD);
		login.findViewById(R.id.loginbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ApplicationState.UNLINKED_MOBILE, StateStore.getState(context));
	}

	@Test
	public void reloginAfterTheTimeoutWaitsForBothAccounts() throws Exception {
		ContactPrefs.setAccountNumber(context, FIXED);
		ContactPrefs.setPassword(context, passEnc(FIXED, FIXED_PASSWORD));
		BackupContactPrefs.setBackupAccountNumber(context, MOBILE);
		BackupContactPrefs.setBackupPassword(context, "stale");
		// The fixed credentials are valid and the backup password is refused, with both accounts
		// unlinked.
		StateStore.setState(context, ApplicationState.UNLINKED_FIXED);
		// Paused so that the resume below, after expire(), is the return from the background that
		// starts the re-login.
		ActivityController<MoodSelectorActivity> controller = Robolectric.buildActivity(MoodSelectorActivity.class).setup().pause();
		expire();

		List<Runnable> sent = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// One re-login task per stored account.
		assertEquals(2, sent.size());

		sent.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// After only the first reply the screen starts nothing; it waits for both.
		assertNull(started(controller.get()));
		sent.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();

		// One of two signed in: the selector restarts for what is left; the refused side is cleared.
		assertEquals(MoodSelectorActivity.class.getName(), started(controller.get()));
		assertEquals("", BackupContactPrefs.getBackupPassword(context));
		assertEquals(ApplicationState.FIXED, StateStore.getState(context));
	}

	@Test
	public void reloginWhereEveryAccountFailsOpensTheSignInScreen() {
		ContactPrefs.setAccountNumber(context, FIXED);
		ContactPrefs.setPassword(context, "stale");
		// The stored password is refused and there is no second account, so every re-login fails.
		Intent intent = new Intent(context, LogoutActivity.class).putExtra(MoodSelectorFragment.applicationStateExtra, "fixed");
		ActivityController<LogoutActivity> controller = Robolectric.buildActivity(LogoutActivity.class, intent).setup().pause();
		expire();

		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LoginActivity.class.getName(), started(controller.get()));
		// The refused password is cleared so it is not tried again.
		assertEquals("", ContactPrefs.getPassword(context));
	}

	@Test
	public void reloginWithNoStoredPasswordClosesTheDialogAndOpensTheSignInScreen() {
		// A state is stored but no password, so re-login has nothing to send.
		StateStore.setState(context, ApplicationState.FIXED);
		Intent intent = new Intent(context, LogoutActivity.class).putExtra(MoodSelectorFragment.applicationStateExtra, "fixed");
		List<ActivityController<?>> screens = List.of(Robolectric.buildActivity(LogoutActivity.class, intent).setup().pause(),
				Robolectric.buildActivity(MoodSelectorActivity.class).setup().pause());
		for (ActivityController<?> controller : screens) {
			// Called again before each screen so every resume sees a timed-out state.
			expire();
			controller.resume();
			shadowOf(Looper.getMainLooper()).idle();

			// The dialog shown for the re-login must be closed before the sign-in screen opens.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(LoginActivity.class.getName(), started(controller.get()));
		}
	}
}
