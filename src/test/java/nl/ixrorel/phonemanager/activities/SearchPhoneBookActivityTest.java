/*
 * Covers the phone-book search screen: loading contacts from ContactsProvider, the section index,
 * and tapping a contact to set it as the forward number at a local PhoneService. Screens are
 * opened with the ApplicationState passed as an intent extra by name and are used only once the
 * contacts have loaded. Taps go through the list adapter's own row views, and the result is judged
 * by the screen the activity starts next and by the prefs it stores. Rows are addressed by their
 * index in the name-sorted list given in the class comment.
 */
package nl.ixrorel.phonemanager.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.MessageBO;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.IndexableListView;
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
public class SearchPhoneBookActivityTest {
	// stubs/data/contacts.json in name order: Anna (mobile), Anna (home), Bakkerij, Filiaal, Marieke, Oliver (+44), Piet.
	private static final int MARIEKE = 4, OLIVER = 5;
	/**
	 * Started in setUp with the server property and the contacts provider; stopped and the
	 * property cleared in tearDown.
	 */
	private PhoneService service;

	@Before
	public void setUp() throws Exception {
		service = PhoneService.start(0);
		System.setProperty("phonemanager.server", service.url());
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	@After
	public void tearDown() {
		service.stop();
		System.clearProperty("phonemanager.server");
	}

	/**
	 * Up to 200 rounds; each checks first, then sleeps 20 ms of real time and advances the looper
	 * by 50 ms, so it gives up after about 4 s of real time and returns without failing.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static SearchPhoneBookActivity open(ApplicationState state) throws InterruptedException {
		// The state goes in as its name, read from the extra by the screen.
		Intent intent = new Intent().putExtra(MoodSelectorFragment.applicationStateExtra, state.getName());
		SearchPhoneBookActivity activity = Robolectric.buildActivity(SearchPhoneBookActivity.class, intent).setup().get();
		// contacts is set once loading is done; tests may only tap or read rows after that.
		waitFor(() -> activity.contacts != null);
		return activity;
	}

	private static Intent tap(SearchPhoneBookActivity activity, int position) throws InterruptedException {
		IndexableListView list = activity.findViewById(R.id.listView);
		// Clicks a freshly built row from the adapter, passing the position as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// peek leaves the intent in place; the get below then removes and returns it, or gives
		// null if nothing started in time.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tappedDutchContactBecomesTheForwardNumber() throws Exception {
		// Signs the fixed account in first so valid credentials are stored for the forward
		// request.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_number)).setText("31201234567");
		((EditText) login.findViewById(R.id.password)).setText("tulp2024");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Removes the selector intent the login started; it is not needed here.
		shadowOf(login).getNextStartedActivity();

		// Row 4 in the sorted list is a contact with a local mobile number.
		Intent next = tap(open(ApplicationState.FIXED), MARIEKE);

		assertEquals(MoodSelectorActivity.class.getName(), next.getComponent().getClassName());
		// The tapped contact's number is stored as the forward contact, and the mood switches to
		// FORWARD.
		assertEquals("31687654321", ContactPrefs.getForwardContact(login).getNumber());
		assertEquals(MoodEnum.FORWARD, ContactPrefs.getMood(login));
	}

	@Test
	public void sectionsAreFirstLettersAndDoubledNamesShowTheirType() throws Exception {
		IndexableListView list = open(ApplicationState.FIXED).findViewById(R.id.listView);
		SectionIndexer indexer = (SectionIndexer) list.getAdapter();

		// One section per distinct first letter, in list order.
		assertArrayEquals(new String[] { "A", "B", "F", "M", "O", "P" }, indexer.getSections());
		// Section 1 ("B") starts at row 2, because rows 0 and 1 both fall under "A".
		assertEquals(2, indexer.getPositionForSection(1));
		assertEquals(0, indexer.getSectionForPosition(1));
		// Rows 0 and 1 share a name, so row 1 shows its number type to tell them apart.
		TextView anna = list.getAdapter().getView(1, null, list).findViewById(R.id.contact_type);
		assertEquals(View.VISIBLE, anna.getVisibility());
		assertEquals("Home", anna.getText().toString());
		// Row 2 has a unique name, so its type label is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.contact_type).getVisibility());
	}

	@Test
	public void theIndexStripIgnoresTouchesWhileTheContactsLoad() {
		// Tasks are dropped, so the contacts never load and the list gets no adapter.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Intent intent = new Intent().putExtra(MoodSelectorFragment.applicationStateExtra, ApplicationState.FIXED.getName());
		IndexableListView list = Robolectric.buildActivity(SearchPhoneBookActivity.class, intent).setup().get().findViewById(R.id.listView);
		// Lays the list out 480 wide so that x = 470 falls on the index strip at its right edge.
		list.layout(0, 0, 480, 800);

		// A press on the right-edge strip before any adapter is set: handled without throwing.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 470, 400, 0));
	}

	@Test
	public void foreignNumberIsNotSent() throws Exception {
		SearchPhoneBookActivity activity = open(ApplicationState.FIXED);

		// Row 5 holds a number with another country code; tapping it must start nothing.
		assertNull(tap(activity, OLIVER));
		assertFalse(((ViewFlipper) activity.findViewById(R.id.infoBar)).getCurrentView() instanceof MessageBO);
	}

	@Test
	public void authErrorOfTheUnlinkedFixedLineReopensTheSelectorForMobile() throws Exception {
		// No credentials are stored in this test, so the forward request fails authentication for
		// the fixed line; the screen then falls back to the mobile account.
		Intent next = tap(open(ApplicationState.UNLINKED_FIXED), MARIEKE);

		assertEquals(MoodSelectorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ApplicationState.MOBILE, StateStore.getState(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void authErrorOfBothLinkedLinesOpensTheLogin() throws Exception {
		// With both lines linked, the same failure leaves no account to fall back to, so the
		// sign-in screen opens.
		Intent next = tap(open(ApplicationState.LINKED), MARIEKE);

		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
