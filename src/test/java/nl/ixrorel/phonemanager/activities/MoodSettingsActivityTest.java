/*
 * Covers the settings screen for the second line, reached by a long press on the mobile tile while
 * only the fixed account is signed in. The screen either takes a plain forward number, which is
 * sent to the service, or signs a second account in. Each test starts a local PhoneService, signs
 * the fixed account in and opens the settings before it runs. The tests check what the service
 * then holds, the resulting ApplicationState, the pages the selector shows and the messages for
 * refused accounts.
 */
package nl.ixrorel.phonemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.util.ArrayList;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.dtos.MoodBO;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PhoneService;

/** The settings of the other line, opened by a long press on its tile with the fixed account signed in. */
@RunWith(RobolectricTestRunner.class)
public class MoodSettingsActivityTest {
	private PhoneService service;
	private MoodSettingsActivity settings;
	/**
	 * Written by the callback on whatever thread delivers the login result and polled through
	 * Screens.await until it is set.
	 */
	private LoginResponseBO answer;

	@Before
	public void openWithTheFixedAccount() throws Exception {
		service = Screens.start();
		Screens.signIn("31201234567", "tulp2024");
		// The long press on the mobile tile must start the settings screen; its intent is used to
		// build it.
		settings = Screens.open(MoodSettingsActivity.class, Screens.longPress(R.id.mobileLayout));
	}

	@After
	public void stop() {
		service.stop();
	}

	@Test
	public void theTypedMobileNumberBecomesTheServicesForwardTarget() throws Exception {
		((EditText) settings.findViewById(R.id.edit_number)).setText("06 8765 4321");
		settings.findViewById(R.id.set_number).performClick();
		// Saving the number returns to the selector.
		assertEquals(MoodSelectorActivity.class.getName(), Screens.next(settings).getComponent().getClassName());

		// What the service now holds, as a fresh sign-in reads it.
		new LoginTask("31201234567", "tulp2024", false, new LoginCallback() {
			public void onLoginSuccess(LoginResponseBO response, ApplicationState state) {
				answer = response;
			}

			public void onLoginError(ErrorResponseBO error, ApplicationState state) {
			}
		}, settings, null).execute();
		// Waits up to 10 s; on a timeout answer stays null and the next line fails.
		Screens.await(() -> answer != null);
		assertEquals("mobile", answer.getData().getActive().getMood());
		ArrayList<MoodBO> moods = answer.getData().getMoods();
		// indexOf with a MoodBO holding only the name "mobile" finds the stored entry only if
		// MoodBO equality goes by that name.
		MoodBO mobile = moods.get(moods.indexOf(new MoodBO("mobile", null, null, null, null)));
		// The typed "06 8765 4321" is expected at the service as "31687654321".
		assertEquals("31687654321", mobile.getNumbers().get(0).getNumber());
	}

	@Test
	public void signingInTheMobileAccountShowsBothPages() throws Exception {
		// Signs the mobile account in from settings and waits for the selector it opens.
		Intent next = Screens.submit(settings, "31612345678", "molen77");

		assertEquals(ApplicationState.UNLINKED_MOBILE, StateStore.getState(settings));
		ViewPager pages = Screens.open(MoodSelectorActivity.class, next).findViewById(R.id.viewpager);
		assertEquals(2, pages.getAdapter().getCount());
		// Two pages, with the second (the newly added account) shown first.
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void theSignedInFixedAccountIsRefused() {
		// The same fixed account that is already signed in; it is refused without adding a mobile
		// account.
		Screens.type(settings, "31201234567", "tulp2024");

		assertEquals(settings.getString(R.string.account_fixed_already_logged), Screens.message(settings));
		assertFalse(AppPrefs.hasMobileAccount(settings));
		assertTrue(AppPrefs.hasFixedAccount(settings));
	}

	@Test
	public void aSecondFixedAccountIsTheWrongType() throws Exception {
		// A different account that is also of the fixed type, so it is refused as the wrong type.
		Screens.type(settings, "31301234567", "brood55");
		String wrongType = settings.getString(R.string.wrong_account_type);
		// The refusal only comes after the service replies, so the message is polled for up to 10
		// s.
		Screens.await(() -> wrongType.equals(Screens.message(settings)));

		assertEquals(wrongType, Screens.message(settings));
		// The existing fixed sign-in stays as it was.
		assertEquals(ApplicationState.FIXED, StateStore.getState(settings));
		assertFalse(AppPrefs.hasMobileAccount(settings));
	}
}
