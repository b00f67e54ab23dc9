/*
 * Runs LoginTask, SetMoodTask and BrandingLogoTask to completion against a fresh PhoneService per
 * test, whose URL goes into the phonemanager.server property. The test class is every task's
 * callback: each callback stores the response or error in result, logins also store their state in
 * resultState, and the assertions cast result to the type they expect. The mood and logo tests
 * first sign in through signInFixed, which saves the login with AppPrefs.
 */
package nl.ixrorel.phonemanager.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.LogoImages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PhoneService;

/** The three service tasks, run for real against the phone-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest implements LoginCallback, MoodCallback {
	private final Context context = RuntimeEnvironment.getApplication();
	private PhoneService service;
	private Object result;
	private ApplicationState resultState;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system choose a free port, and each start builds a new service that
		// reloads the account data, so a mood set in one test is not seen by the next.
		service = PhoneService.start(0);
		System.setProperty("phonemanager.server", service.url());
	}

	@After
	public void stopService() {
		service.stop();
	}

	public void onLoginSuccess(LoginResponseBO response, ApplicationState state) {
		result = response;
		resultState = state;
	}

	public void onLoginError(ErrorResponseBO error, ApplicationState state) {
		result = error;
		resultState = state;
	}

	public void onSuccess(SetMoodResponseBO response) {
		result = response;
	}

	public void onError(ErrorResponseBO error) {
		result = error;
	}

	/**
	 * get() only waits for the background work; AsyncTask hands the result to onPostExecute on the
	 * main looper, which Robolectric holds until it is idled, so without idle() no callback would
	 * run and result would keep its earlier value.
	 */
	private void run(AsyncTask task, Object... params) throws Exception {
		task.execute(params).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LoginResponseBO signInFixed() throws Exception {
		run(new LoginTask("31201234567", "tulp2024", false, this, context, ApplicationState.FIXED));
		// If the login fails, result holds an ErrorResponseBO and this cast throws
		// ClassCastException instead of failing an assertion.
		AppPrefs.applyLogin(context, (LoginResponseBO) result);
		return (LoginResponseBO) result;
	}

	@Test
	public void loginReportsTheAccountOrAnAuthError() throws Exception {
		LoginResponseBO login = signInFixed();
		assertEquals("31201234567", login.getData().getActive().getLogin());
		assertEquals("fixed", login.getData().getActive().getType());
		assertEquals(ApplicationState.FIXED, resultState);

		// The service accepts a login only when the password or passEnc matches, so "wrong" gets
		// cause auth, and the MOBILE state given to the task still comes back with the error.
		run(new LoginTask("31201234567", "wrong", false, this, context, ApplicationState.MOBILE));
		assertEquals("auth", ((ErrorResponseBO) result).getCause());
		assertEquals(ApplicationState.MOBILE, resultState);
	}

	@Test
	public void moodChangeReachesTheServiceOrFailsWithAStalePassword() throws Exception {
		signInFixed();
		run(new SetMoodTask(context, ApplicationState.FIXED, this), MoodEnum.VOICEMAIL);
		SetMoodResponseBO response = (SetMoodResponseBO) result;
		assertEquals(MoodEnum.VOICEMAIL, response.getInternalMood());
		assertEquals(ApplicationState.FIXED, response.getStateForMood());
		assertEquals("voicemail", response.getMood().getName());

		ContactPrefs.setPassword(context, "stale");
		run(new SetMoodTask(context, ApplicationState.FIXED, this), MoodEnum.FIXED);
		assertEquals("auth", ((ErrorResponseBO) result).getCause());
	}

	@Test
	public void anUnreachableServiceIsAConnectionError() throws Exception {
		// With the server stopped, the connection is refused, and the task reports this as cause
		// connection rather than auth.
		service.stop();
		run(new LoginTask("31201234567", "tulp2024", false, this, context, ApplicationState.FIXED));
		assertEquals("connection", ((ErrorResponseBO) result).getCause());
	}

	@Test
	public void logoTaskLeavesTheLogoFile() throws Exception {
		String crc = signInFixed().getData().getBranding().getImg();
		run(new BrandingLogoTask(context), crc);
		assertTrue(LogoImages.hasLogo(context, crc));
	}
}
