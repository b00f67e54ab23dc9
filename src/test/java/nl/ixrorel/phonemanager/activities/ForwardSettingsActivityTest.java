/*
 * Drives ForwardSettingsActivity against a stub phone service and a stub contacts provider. It
 * covers forwarding to a typed or tapped number, the order of the list, a reply without a number,
 * linked accounts and each AUTH refusal path. Accounts are signed in through the real LoginTask
 * and stored with AppPrefs, and the screen is opened for a given ApplicationState. Results are
 * checked in the stored preferences and by logging in again to read the server's forward mood,
 * while waitFor lets real time pass as it idles the main looper.
 */
package nl.ixrorel.phonemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.dtos.MoodBO;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ContactsProvider;
import stubs.PhoneService;

@RunWith(RobolectricTestRunner.class)
public class ForwardSettingsActivityTest {
	/**
	 * Credentials the stub service accepts, one fixed and one mobile account.
	 */
	private static final String FIXED = "31201234567", FIXED_PW = "tulp2024";
	private static final String MOBILE = "31612345678", MOBILE_PW = "molen77";

	private PhoneService service;
	private Application app;

	@Before
	public void startService() throws Exception {
		service = PhoneService.start(0);
		// IoUtils.url reads this property, so every request of the app goes to the stub.
		System.setProperty("phonemanager.server", service.url());
		// Registered under the contacts authority, so ContactsContract queries reach the stub.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopService() {
		service.stop();
	}

	@Test
	public void typedNumberIsForwardedTo() throws Exception {
		signIn(FIXED, FIXED_PW);
		ForwardSettingsActivity activity = open(ApplicationState.FIXED);
		EditText field = activity.findViewById(R.id.edit_number);

		field.setText("12345");
		activity.findViewById(R.id.set_number).performClick();
		// "12345" leaves the dark plain icon, and clicking then stores no number.
		assertEquals(R.drawable.button_add_darkblue, shadowOf(activity.setNumberButton.getDrawable()).getCreatedFromResId());
		assertFalse(AppPrefs.loadNumbers(app).contains(new NumberBO("12345", "")));

		field.setText("06 1234 5678");
		// A full number switches to the bright selector, and "06 1234 5678" is forwarded as
		// "31612345678".
		assertEquals(R.drawable.add_button_blue_selector, shadowOf(activity.setNumberButton.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.set_number).performClick();

		assertEquals(MoodSelectorActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
		assertEquals("31612345678", forwardNumberAt(FIXED, FIXED_PW));
		assertEquals(MoodEnum.FORWARD, ContactPrefs.getMood(app));
		// Reopening the screen puts the new number at the head of the list.
		assertEquals("31612345678", numbersOf(open(ApplicationState.FIXED)).get(0).getNumber());
	}

	@Test
	public void tappedNumberIsForwardedTo() throws Exception {
		signIn(FIXED, FIXED_PW);
		ForwardSettingsActivity activity = open(ApplicationState.FIXED);
		// The stub account's list has this number at position 1.
		assertEquals("31687654321", numbersOf(activity).get(1).getNumber());

		tap(activity, 1);

		assertEquals(MoodSelectorActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
		assertEquals("31687654321", forwardNumberAt(FIXED, FIXED_PW));
		assertEquals("31687654321", ContactPrefs.getForwardContact(app).getNumber());
	}

	@Test
	public void currentNumberHeadsTheNewerOnes() throws Exception {
		signIn(MOBILE, MOBILE_PW);
		// After these two numbers are saved, the screen shows exactly two rows with 31687654321
		// first, though it was saved second.
		AppPrefs.saveNumbers(app, Arrays.asList(new NumberBO("31301234567", "Filiaal Utrecht", 2L),
				new NumberBO("31687654321", "Marieke Jansen", 1L)));

		List<NumberBO> numbers = numbersOf(open(ApplicationState.MOBILE));

		assertEquals(2, numbers.size());
		assertEquals("31687654321", numbers.get(0).getNumber());
		assertEquals("31301234567", numbers.get(1).getNumber());
	}

	@Test
	public void aReplyWithoutANumberKeepsTheStoredOneAndMovesOn() throws Exception {
		signIn(FIXED, FIXED_PW);
		NumberBO current = ContactPrefs.getForwardContact(app);
		ForwardSettingsActivity activity = open(ApplicationState.FIXED);
		// The executor now drops every task, so the request the tap sends never runs and the reply
		// below is the only one the activity sees.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		tap(activity, 1);
		SetMoodResponseBO reply = new SetMoodResponseBO();
		// The forward mood carries an empty number list.
		reply.setMood(new MoodBO("forward", "", "forward", new ArrayList<NumberBO>(), null));

		activity.onSuccess(reply); // the reply to the request just sent

		assertEquals(MoodSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The stored forward contact is unchanged, yet the screen still moves on.
		assertEquals(current.getNumber(), ContactPrefs.getForwardContact(app).getNumber());
	}

	@Test
	public void linkedAccountsBothForwardAndMoveOnOnceBothReplied() throws Exception {
		signIn(FIXED, FIXED_PW);
		signIn(MOBILE, MOBILE_PW);
		ForwardSettingsActivity activity = open(ApplicationState.LINKED);

		((EditText) activity.findViewById(R.id.edit_number)).setText("020 111 2233");
		// One typed number goes to both accounts: "020 111 2233" is forwarded as "31201112233".
		activity.findViewById(R.id.set_number).performClick();

		assertEquals(MoodSelectorActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
		assertEquals("31201112233", forwardNumberAt(FIXED, FIXED_PW));
		assertEquals("31201112233", forwardNumberAt(MOBILE, MOBILE_PW));
		// awaitNext consumed the first start, so null here means the second reply did not start
		// the mood selector again.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fixedAuthRefusedLeadsToLogin() throws Exception {
		signIn(FIXED, FIXED_PW);
		// A wrong stored password makes the next request fail with AUTH.
		ContactPrefs.setPassword(app, "wrong");

		assertEquals(LoginActivity.class.getName(), refused(ApplicationState.FIXED, R.string.authentication_error));
		// The refused account is removed from the stored accounts.
		assertFalse(AppPrefs.hasFixedAccount(app));
	}

	@Test
	public void mobileAuthRefusedLeadsToLogin() throws Exception {
		signIn(MOBILE, MOBILE_PW);
		BackupContactPrefs.setBackupPassword(app, "wrong");

		assertEquals(LoginActivity.class.getName(), refused(ApplicationState.MOBILE, R.string.authentication_error));
		assertFalse(AppPrefs.hasMobileAccount(app));
	}

	@Test
	public void unlinkedFixedAuthRefusedFallsBackToMobile() throws Exception {
		signIn(FIXED, FIXED_PW);
		signIn(MOBILE, MOBILE_PW);
		ContactPrefs.setPassword(app, "wrong");

		assertEquals(MoodSelectorActivity.class.getName(),
				refused(ApplicationState.UNLINKED_FIXED, R.string.authentication_error_for_fixed));
		// The state falls back to the remaining account before the mood selector opens.
		assertEquals(ApplicationState.MOBILE, StateStore.getState(app));
		assertFalse(AppPrefs.hasFixedAccount(app));
		assertTrue(AppPrefs.hasMobileAccount(app));
	}

	@Test
	public void unlinkedMobileAuthRefusedFallsBackToFixed() throws Exception {
		signIn(FIXED, FIXED_PW);
		signIn(MOBILE, MOBILE_PW);
		BackupContactPrefs.setBackupPassword(app, "wrong");

		assertEquals(MoodSelectorActivity.class.getName(),
				refused(ApplicationState.UNLINKED_MOBILE, R.string.authentication_error_for_mobile));
		assertEquals(ApplicationState.FIXED, StateStore.getState(app));
		assertTrue(AppPrefs.hasFixedAccount(app));
		assertFalse(AppPrefs.hasMobileAccount(app));
	}

	@Test
	public void linkedAuthRefusedTwiceLeadsToLogin() throws Exception {
		signIn(FIXED, FIXED_PW);
		signIn(MOBILE, MOBILE_PW);
		ContactPrefs.setPassword(app, "wrong");
		BackupContactPrefs.setBackupPassword(app, "wrong");

		// Both refusals end on the login screen with the general message, and neither account is
		// left.
		assertEquals(LoginActivity.class.getName(), refused(ApplicationState.LINKED, R.string.authentication_error));
		assertFalse(AppPrefs.hasFixedAccount(app));
		assertFalse(AppPrefs.hasMobileAccount(app));
	}

	/** Taps the first listed number; waits for the auth message, then for the move a second later. */
	private String refused(ApplicationState state, int message) throws Exception {
		ForwardSettingsActivity activity = open(state);
		tap(activity, 0);
		waitFor(() -> activity.getString(message).equals(messageOf(activity)));
		// Nothing has started while the message shows; the move comes later, after the task's
		// delay.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		return awaitNext(activity).getComponent().getClassName();
	}

	private ForwardSettingsActivity open(ApplicationState state) {
		// The state is stored and also sent as the intent extra, so both sources agree.
		StateStore.setState(app, state);
		Intent intent = new Intent(app, ForwardSettingsActivity.class)
				.putExtra(MoodSelectorFragment.applicationStateExtra, state.getName());
		return Robolectric.buildActivity(ForwardSettingsActivity.class, intent).setup().get();
	}

	private static void tap(ForwardSettingsActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listView);
		// No row view is passed, and the id equals the position, as the adapter's getItemId
		// returns.
		list.performItemClick(null, position, position);
	}

	private static List<NumberBO> numbersOf(ForwardSettingsActivity activity) {
		// getNumbers returns the adapter's list itself, in screen order.
		return ((NumberListAdapter) ((ListView) activity.findViewById(R.id.listView)).getAdapter()).getNumbers();
	}

	private static String messageOf(ForwardSettingsActivity activity) {
		TextView label = activity.infoBar.getCurrentView().findViewById(R.id.messageLabel);
		// Null when the info bar's current child has no message label.
		return label == null ? null : label.getText().toString();
	}

	private static Intent awaitNext(ForwardSettingsActivity activity) throws Exception {
		// peek leaves the intent in place; the get below consumes it, so a later call sees only
		// newer starts.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Signs in through the app's LoginTask and stores the account as the app does on success. */
	private void signIn(String login, String password) throws Exception {
		AppPrefs.applyLogin(app, login(login, password));
	}

	private String forwardNumberAt(String login, String password) throws Exception {
		// Logs in again so the stub returns the account's current moods. The first number of the
		// "forward" mood is where it forwards to, and null means there is no such mood.
		for (MoodBO mood : login(login, password).getData().getMoods()) {
			if (mood.getName().equals("forward")) {
				return mood.getNumbers().get(0).getNumber();
			}
		}
		return null;
	}

	private LoginResponseBO login(String login, String password) throws Exception {
		// A one-element array lets the callback, an inner class, hand the response back.
		LoginResponseBO[] answer = new LoginResponseBO[1];
		new LoginTask(login, password, false, new LoginCallback() {
			@Override
			public void onLoginSuccess(LoginResponseBO response, ApplicationState state) {
				answer[0] = response;
			}

			@Override
			public void onLoginError(ErrorResponseBO error, ApplicationState state) {
			}
		}, app, null).execute();
		// An error leaves the slot null, so waitFor fails after 5 s.
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Runs the main looper in 25 ms steps, in step with real time, until done (at most 5 s). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 steps of 25 ms give the 5 s limit. The sleep lets work on other threads progress,
		// while idleFor advances the looper's clock so delayed posts, such as the 1000 ms
		// redirects, come due.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		// Fails the test when the condition is still false after the last step.
		assertTrue(done.getAsBoolean());
	}
}
