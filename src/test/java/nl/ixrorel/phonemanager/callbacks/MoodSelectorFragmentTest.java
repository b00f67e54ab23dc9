/*
 * Drives the mood selector pages end to end against a local PhoneService: tapping mood tiles,
 * linking and unlinking the two accounts, and how authentication and connection failures are shown
 * and redirected. Screens are reached the way a user reaches them, through the sign-in and
 * settings screens, and waits poll the main looper while tasks run on their own threads. Results
 * are checked three ways: in the prefs, in the tile drawables and info-bar text of a page, and at
 * the service itself through heldMood, which signs in over HTTP. Some tests swap the AsyncTask
 * executor to count or queue requests so they can check what was sent.
 */
package nl.ixrorel.phonemanager.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.activities.LoginActivity;
import nl.ixrorel.phonemanager.activities.MoodSelectorActivity;
import nl.ixrorel.phonemanager.activities.MoodSettingsActivity;
import nl.ixrorel.phonemanager.activities.adapters.MoodPagerAdapter;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.InfoBarControl;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.MoodPrefs;
import nl.ixrorel.phonemanager.utils.PrefStrings;
import nl.ixrorel.phonemanager.utils.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PhoneService;

@RunWith(RobolectricTestRunner.class)
public class MoodSelectorFragmentTest {
	private static final String FIXED = "31201234567", FIXED_PW = "tulp2024", MOBILE = "31612345678", MOBILE_PW = "molen77";
	/**
	 * Replaced for every test; heldMood reads its URL, and
	 * connectionFailureShowsItsMessageAndStays stops it mid-test.
	 */
	private PhoneService service;

	@Before
	public void startService() throws Exception {
		service = PhoneService.start(0);
		System.setProperty("phonemanager.server", service.url());
	}

	@After
	public void stopService() {
		service.stop();
		System.clearProperty("phonemanager.server");
	}

	@Test
	public void tileTapSetsTheMoodAtTheService() throws Exception {
		MoodSelectorActivity screen = signIn(FIXED, FIXED_PW);
		MoodSelectorFragment page = page(screen, 0);

		tap(page, R.id.voicemailLayout);
		// Waits up to 10 s for the reply to be stored.
		await(() -> ContactPrefs.getMood(screen) == MoodEnum.VOICEMAIL);

		// Confirms the change reached the service rather than only the local prefs.
		assertEquals("voicemail", heldMood(FIXED, FIXED_PW));
		// The tile image is compared by the resource id the drawable was created from.
		assertEquals(R.drawable.mood_voicemail_blue, image(page, R.id.voicemailmood));
		assertEquals(screen.getString(R.string.forwarding_to_voicemail), info(page));
	}

	@Test
	public void linkingCopiesTheMoodAndThenOneTapSetsBothAccounts() throws Exception {
		// Fixed account signed in first, then the mobile account from settings; the new selector
		// shows two pages and opens on page 1.
		MoodSelectorActivity unlinked = signInSecond(signIn(FIXED, FIXED_PW));
		ViewPager pager = unlinked.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Tapping the fixed number on the mobile page moves the pager to page 0 and records
		// UNLINKED_FIXED.
		tap(page(unlinked, 1), R.id.fixed_number_layout);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(ApplicationState.UNLINKED_FIXED, StateStore.getState(unlinked));

		// Linking starts a new selector; the mobile account now holds the fixed account's mood
		// "fixed".
		tap(page(unlinked, 0), R.id.link_layout);
		MoodSelectorActivity linked = next(unlinked);
		assertEquals("fixed", heldMood(MOBILE, MOBILE_PW));
		assertEquals(ApplicationState.LINKED, page(linked, 0).getState());

		// Once linked, one tap sets both accounts at the service to "mobile".
		tap(page(linked, 0), R.id.mobileLayout);
		await(() -> MoodPrefs.getMood(linked) == MoodEnum.MOBILE);
		assertEquals("mobile", heldMood(FIXED, FIXED_PW));
		assertEquals("mobile", heldMood(MOBILE, MOBILE_PW));
		assertEquals(R.drawable.mood_mobile_orange, image(page(linked, 0), R.id.mobilemood));
		assertEquals(linked.getString(R.string.fixed_mobile_set_to_standard), info(page(linked, 0)));

		// Tapping link again unlinks and comes back on page 0 in UNLINKED_FIXED.
		tap(page(linked, 0), R.id.link_layout);
		MoodSelectorActivity back = next(linked);
		assertEquals(ApplicationState.UNLINKED_FIXED, StateStore.getState(back));
		assertEquals(0, ((ViewPager) back.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void tilesWithoutANumberAreRefusedUnsent() throws Exception {
		MoodSelectorActivity screen = signIn(FIXED, FIXED_PW);
		MoodSelectorFragment page = page(screen, 0);
		AtomicInteger sent = new AtomicInteger();
		// Tasks are counted and never run; any request sent would raise the count.
		ShadowPausedAsyncTask.overrideExecutor(task -> sent.incrementAndGet());

		// The fixed account has no mobile or forward number yet, so both tiles are refused
		// locally, each with its own message.
		tap(page, R.id.mobileLayout);
		assertEquals(screen.getString(R.string.notify_mobile_number_not_set), info(page));
		tap(page, R.id.forwardLayout);
		assertEquals(screen.getString(R.string.notify_forward_number_not_set), info(page));
		assertEquals(0, sent.get());
	}

	@Test
	public void voicemailWithoutUmIsRefusedUnsent() throws Exception {
		// Signs the mobile account in on its own; it has no voicemail, so the tile is refused
		// before sending.
		MoodSelectorActivity screen = signIn(MOBILE, MOBILE_PW);
		AtomicInteger sent = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(task -> sent.incrementAndGet());

		tap(page(screen, 0), R.id.voicemailLayout);
		assertEquals(screen.getString(R.string.notify_no_voicemail), info(page(screen, 0)));
		assertEquals(0, sent.get());
	}

	@Test
	public void linkedTapWithOneAuthFailureMarksNothingAndKeepsTheWorkingAccount() throws Exception {
		MoodSelectorActivity unlinked = signInSecond(signIn(FIXED, FIXED_PW));
		// The state is forced to LINKED and a new selector is built so it starts linked; the
		// backup password is then made stale so only the mobile half fails.
		StateStore.setState(unlinked, ApplicationState.LINKED);
		MoodSelectorActivity linked = Robolectric.buildActivity(MoodSelectorActivity.class).setup().get();
		BackupContactPrefs.setBackupPassword(linked, "stale");

		tap(page(linked, 0), R.id.mobileLayout);
		// Waits until the failing mobile account has been removed.
		await(() -> !AppPrefs.hasMobileAccount(linked));
		assertEquals("mobile", heldMood(FIXED, FIXED_PW));
		// The mood is still set for the fixed half at the service, yet the tile stays unmarked
		// (white, not orange) because one half failed.
		assertEquals(R.drawable.mood_mobile_white, image(page(linked, 0), R.id.mobilemood));
		assertEquals(linked.getString(R.string.authentication_error_for_mobile), info(page(linked, 0)));
		// The working fixed account remains, and after the delay the selector reopens for it
		// alone.
		assertEquals(ApplicationState.FIXED, StateStore.getState(linked));
		assertEquals(MoodSelectorActivity.class.getName(), redirect(linked));
	}

	@Test
	public void authFailureOnTheOnlyAccountLeadsToLogin() throws Exception {
		MoodSelectorActivity screen = signIn(FIXED, FIXED_PW);
		// The only account's stored password is made stale, so the next request fails
		// authentication.
		ContactPrefs.setPassword(screen, "stale");

		tap(page(screen, 0), R.id.voicemailLayout);
		await(() -> !AppPrefs.hasFixedAccount(screen));
		assertEquals(screen.getString(R.string.authentication_error), info(page(screen, 0)));
		// With no account left, the delayed redirect goes to the sign-in screen.
		assertEquals(LoginActivity.class.getName(), redirect(screen));
	}

	@Test
	public void authFailureOnAnUnlinkedPageReopensTheOtherAccount() throws Exception {
		MoodSelectorActivity screen = signInSecond(signIn(FIXED, FIXED_PW));
		// The mobile account's stored password is made stale, so requests from page 1 fail.
		BackupContactPrefs.setBackupPassword(screen, "stale");

		tap(page(screen, 1), R.id.mobileLayout);
		await(() -> !AppPrefs.hasMobileAccount(screen));
		assertEquals(screen.getString(R.string.authentication_error_for_mobile), info(page(screen, 1)));
		assertEquals(ApplicationState.FIXED, StateStore.getState(screen));
		// The fixed account remains; the selector reopens for it.
		assertEquals(MoodSelectorActivity.class.getName(), redirect(screen));
	}

	@Test
	public void connectionFailureShowsItsMessageAndStays() throws Exception {
		MoodSelectorActivity screen = signIn(FIXED, FIXED_PW);
		// Stopped after sign-in, so the tap's request cannot connect.
		service.stop();

		tap(page(screen, 0), R.id.voicemailLayout);
		await(() -> screen.getString(R.string.connection_error).equals(info(page(screen, 0))));
		// The mood is not stored, nothing is started even after the redirect delay, and the screen
		// stays open.
		assertEquals(MoodEnum.NONE, ContactPrefs.getMood(screen));
		assertNull(redirect(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aLinkedTapIgnoresTapsUntilBothAccountsReplied() throws Exception {
		MoodSelectorActivity unlinked = signInSecond(signIn(FIXED, FIXED_PW));
		StateStore.setState(unlinked, ApplicationState.LINKED);
		MoodSelectorActivity linked = Robolectric.buildActivity(MoodSelectorActivity.class).setup().get();
		List<Runnable> sent = new ArrayList<>();
		// Tasks are queued and run by hand to control when each account's reply arrives.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);

		tap(page(linked, 0), R.id.mobileLayout);
		// A linked tap sends one request per account.
		assertEquals(2, sent.size());
		sent.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		tap(page(linked, 0), R.id.fixedLayout);
		// With one reply still outstanding, a further tap sends nothing: still 2.
		assertEquals(2, sent.size());
		sent.get(1).run();
		await(() -> MoodPrefs.getMood(linked) == MoodEnum.MOBILE);
		tap(page(linked, 0), R.id.fixedLayout);
		// After both replies, the next tap sends two new requests: 2 + 2 = 4.
		assertEquals(4, sent.size());
	}

	@Test
	public void pagesAskedForAgainOrOutOfOrderAreKept() {
		// Built with a null fragment manager; only getItem is exercised.
		MoodPagerAdapter adapter = new MoodPagerAdapter(null, RuntimeEnvironment.getApplication());
		// Page 1 is asked for before page 0; each position must return the same instance on every
		// later call.
		Fragment second = adapter.getItem(1);
		assertSame(second, adapter.getItem(1));
		Fragment first = adapter.getItem(0);
		assertNotNull(first);
		assertSame(first, adapter.getItem(0));
		assertSame(second, adapter.getItem(1));
	}

	@Test
	public void aLogoThatNeverComesStopsBeingAwaitedWhenTheScreenCloses() throws Exception {
		MoodSelectorActivity screen = signIn(FIXED, FIXED_PW);
		// Waits until the logo named in prefs is present, so the first screen has no reason to
		// keep waiting.
		await(() -> LogoImages.hasLogo(screen, PrefStrings.getLogoName(screen)));
		Thread.sleep(400); // the first screen's own wait, if any, sees the logo and ends
		// Names a logo that is not present, so the next screen starts a wait that never succeeds.
		PrefStrings.setLogoName(screen, "absent");
		// Threads present before the second screen is built are left out, so only the new wait is
		// found.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MoodSelectorActivity> controller = Robolectric.buildActivity(MoodSelectorActivity.class).setup();
		List<Thread> waiting = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// A new thread whose stack mentions ImageLoadRunnable is taken as the logo wait.
			if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("ImageLoadRunnable")) {
				waiting.add(thread.getKey());
			}
		}
		assertEquals(1, waiting.size());
		List<Throwable> thrown = new ArrayList<>();
		// Collects anything the waiting thread throws, so an exception on closing fails the test
		// instead of going unseen.
		waiting.get(0).setUncaughtExceptionHandler((thread, e) -> thrown.add(e));

		// Closing the screen must end the wait: the thread must stop within 2 s and must not
		// throw.
		controller.pause().stop().destroy();
		waiting.get(0).join(2000);
		assertFalse(waiting.get(0).isAlive());
		assertEquals(List.of(), thrown);
	}

	/** Signs in through the login screen and opens the mood selector it starts. */
	private static MoodSelectorActivity signIn(String login, String password) {
		// Tasks are not inline in this class, so the result is picked up by next(), which polls
		// for the started selector.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.account_number)).setText(login);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.loginbutton).performClick();
		return next(screen);
	}

	/** Signs the mobile account in from MoodSettings, reached by a long press on the mobile tile. */
	private static MoodSelectorActivity signInSecond(MoodSelectorActivity fixed) {
		// The long press on the mobile tile of page 0 starts the settings screen whose intent is
		// used below.
		page(fixed, 0).getView().findViewById(R.id.mobileLayout).performLongClick();
		Intent intent = shadowOf(fixed).getNextStartedActivity();
		MoodSettingsActivity settings = Robolectric.buildActivity(MoodSettingsActivity.class, intent).setup().get();
		((EditText) settings.findViewById(R.id.account_number)).setText(MOBILE);
		((EditText) settings.findViewById(R.id.password)).setText(MOBILE_PW);
		settings.findViewById(R.id.loginbutton).performClick();
		return next(settings);
	}

	private static MoodSelectorActivity next(Activity from) {
		// Fails with "timed out" if no screen is started within 10 s.
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		// Any other screen than the selector fails the test here.
		assertEquals(MoodSelectorActivity.class.getName(), intent.getComponent().getClassName());
		MoodSelectorActivity screen = Robolectric.buildActivity(MoodSelectorActivity.class, intent).setup().get();
		// Page 0 exists only once the pager has added it; until then page returns null and await
		// keeps idling.
		await(() -> page(screen, 0));
		return screen;
	}

	/** The activity the delayed redirect after an error starts, or null. */
	private static String redirect(Activity from) {
		// Advances the looper by 1000 ms so a redirect posted with a delay up to that has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static MoodSelectorFragment page(MoodSelectorActivity screen, int position) {
		// "android:switcher:<viewpager id>:<position>" is the tag a FragmentPagerAdapter gives its
		// pages; null is returned for a page not yet added.
		return (MoodSelectorFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private static void tap(MoodSelectorFragment page, int id) {
		page.getView().findViewById(id).performClick();
		// Idles once; results of requests sent on other threads may still be pending afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int image(MoodSelectorFragment page, int id) {
		return shadowOf(((ImageView) page.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String info(MoodSelectorFragment page) {
		InfoBarControl bar = page.getView().findViewById(R.id.infoBar);
		return ((TextView) bar.getCurrentView().findViewById(R.id.messageLabel)).getText().toString();
	}

	/** The mood the service holds for the account, read through its login. */
	private String heldMood(String login, String password) throws Exception {
		// Signs in directly over HTTP, independent of the app's code, to read what the service
		// currently holds.
		HttpURLConnection connection = (HttpURLConnection) new URL(service.url() + "/comm/login").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			// A version-3 login body with the plain password; login and password are inserted into
			// the JSON as given.
			out.write(("{\"ver\":3,\"login\":\"" + login + "\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
		}
		// path() never gives null, so a missing field yields an empty string rather than an
		// exception.
		return new ObjectMapper().readTree(connection.getInputStream()).path("data").path("active").path("mood").asText();
	}

	/** Runs the main looper until probe gives a value (not null, not false), for at most 10 s. */
	private static <T> T await(Supplier<T> probe) {
		// 500 rounds of idle, check and 20 ms sleep, about 10 s of real time.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			// Accepts any non-null value except Boolean.FALSE, so the same helper serves boolean
			// conditions and probes that return an object.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption is turned into a test failure so callers need not declare
				// InterruptedException.
				throw new AssertionError(e);
			}
		}
		// Unlike Screens.await, a timeout fails the test instead of returning.
		throw new AssertionError("timed out");
	}
}
