/*
 * Shows the two-page mood selector and logs the stored accounts in again after the app has been
 * away longer than the application timeout. onCreate fills a CustomViewPager from MoodPagerAdapter
 * and opens the page that matches the stored state. onResume starts one LoginTask for each stored
 * password. The two login callbacks count the replies in three shared fields, and
 * finishIfAllResponded acts once every reply is in. onPause starts the application timer and
 * onResume stops it.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import nl.ixrorel.phonemanager.PhoneManagerApplication;
import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.activities.adapters.MoodPagerAdapter;
import nl.ixrorel.phonemanager.callbacks.BooleanCallback;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.CustomViewPager;
import nl.ixrorel.phonemanager.utils.StateStore;

public class MoodSelectorActivity extends FragmentActivity implements View.OnClickListener,
		BooleanCallback, LoginCallback {

	private CustomViewPager viewPager;

	private ProgressDialog progressDialog;

	/**
	 * These counters belong to one relogin round: onResume resets them and the two login callbacks
	 * raise them.
	 */
	private int responsesReceived = 0;
	private int responsesExpected = 0;
	private int loginSuccesses = 0;

	/**
	 * This runs after each login reply. Example: two replies are expected, one fails and one
	 * succeeds. At 2 of 2 the dialog closes, and since 1 < 2 the screen restarts with CLEAR_TOP.
	 * With 0 successes the user goes to LoginActivity, and with 2 of 2 successes the screen stays
	 * as it is.
	 */
	private void finishIfAllResponded() {
		if (responsesReceived == responsesExpected) {
			progressDialog.dismiss();
			if (loginSuccesses == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (loginSuccesses < responsesExpected) {
				Intent intent = new Intent(this, MoodSelectorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onLoginError(ErrorResponseBO response, ApplicationState state) {
		// A failure still counts as a reply, or the round would never reach responsesExpected.
		responsesReceived++;
		// Only an authentication failure forgets the credentials of the account named by state, so
		// a later relogin round skips that account.
		if (response.getCause().equals(ErrorType.AUTH.getName())) {
			switch (state) {
			case FIXED:
				ContactPrefs.clearPreferences(this);
				break;
			case MOBILE:
				BackupContactPrefs.clearBackupPreferences(this);
				break;
			default:
				break;
			}
		}
		finishIfAllResponded();
	}

	@Override
	public void onLoginSuccess(LoginResponseBO response, ApplicationState state) {
		String type = response.getData().getActive().getType();
		// The new state comes from the stored state and the active account type. NONE takes the
		// type, FIXED with a mobile account becomes UNLINKED_MOBILE, MOBILE with a fixed account
		// becomes UNLINKED_FIXED, and any other case takes the type. With two replies, each one
		// starts from the state the previous reply left, so the result follows the reply order.
		ApplicationState appState = StateStore.getState(this);
		if (appState == ApplicationState.NONE) {
			StateStore.setState(this,
					ApplicationState.fromName(response.getData().getActive()
							.getType()));
		} else if (appState == ApplicationState.FIXED
				&& type.equals(ApplicationState.MOBILE.getName())) {
			StateStore.setState(this, ApplicationState.UNLINKED_MOBILE);
		} else if (appState == ApplicationState.MOBILE
				&& type.equals(ApplicationState.FIXED.getName())) {
			StateStore.setState(this, ApplicationState.UNLINKED_FIXED);
		} else {
			StateStore.setState(this,
					ApplicationState.fromName(response.getData().getActive()
							.getType()));
		}
		AppPrefs.applyLogin(this, response);
		loginSuccesses++;
		responsesReceived++;
		finishIfAllResponded();
	}

	/**
	 * Lets the callback's caller lock or unlock swiping between the two pages.
	 */
	@Override
	public void onResult(boolean pagingEnabled) {
		viewPager.setPagingEnabled(pagingEnabled);
	}

	/**
	 * This opens the home screen and does not call super, so back never finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (StateStore.getState(this) != ApplicationState.LINKED) {

			// Outside LINKED state a tap only moves the pager: the fixed layout goes to page 0 and
			// the mobile layout to page 1.
			int index = viewPager.getCurrentItem();

			switch (v.getId()) {

			case R.id.fixed_number_layout:
				if (index > 0) {
					viewPager.setCurrentItem(0);
				}
				break;

			case R.id.mobile_number_layout:
				if (index == 0) {
					viewPager.setCurrentItem(1);
				}
				break;

			}
		}

		else {
			switch (v.getId()) {
			case R.id.fixed_number_layout:
				// In LINKED state a tap unlinks to the chosen side and restarts this activity,
				// whose onCreate then opens the matching page.
				StateStore.setState(this, ApplicationState.UNLINKED_FIXED);
				Intent intent1 = new Intent(this, MoodSelectorActivity.class);
				AppPrefs.setLinkedMode(this, false);
				startActivity(intent1);
				finish();
				break;
			case R.id.mobile_number_layout:
				StateStore.setState(this, ApplicationState.UNLINKED_MOBILE);
				Intent intent2 = new Intent(this, MoodSelectorActivity.class);
				AppPrefs.setLinkedMode(this, false);
				startActivity(intent2);
				finish();

				break;
			}

		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		MoodPagerAdapter adapter = new MoodPagerAdapter(getSupportFragmentManager(), this);

		viewPager.setAdapter(adapter);
		// Only UNLINKED_MOBILE opens page 1; every other state, MOBILE included, opens page 0.
		if (StateStore.getState(this) == ApplicationState.UNLINKED_FIXED) {
			viewPager.setCurrentItem(0);
		} else if (StateStore.getState(this) == ApplicationState.UNLINKED_MOBILE) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}
		viewPager.setOnPageChangeListener(new MoodPageListener(this, adapter));

	}

	/**
	 * Starting the timer here is what lets onResume measure how long the app was away.
	 */
	public void onPause() {
		super.onPause();

		((PhoneManagerApplication) this.getApplication()).startTimer();
	}

	protected void onResume() {
		super.onResume();

		PhoneManagerApplication application = (PhoneManagerApplication) this
				.getApplication();

		// if current upTime is longer than the lifetime of an application in
		// miliseconds ( read: timeout), relogin the user
		if (application.ready) {
			if ((System.currentTimeMillis() - application.getLastTime()) > application
					.getTimeout()) {
				// This clears counts left from an earlier round before the new tasks raise them.
				responsesReceived = 0;
				responsesExpected = 0;
				loginSuccesses = 0;
				application.setLastTime(-1);
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.sendind_message));
				// One reply is expected for each account with a non-empty stored password. Both
				// are counted before either task starts, so the total is final when replies are
				// compared with it.
				String fixedPassword = ContactPrefs.getPassword(this);
				if (fixedPassword != null && fixedPassword.length() != 0) {
					responsesExpected++;
				}
				String mobilePassword = BackupContactPrefs
						.getBackupPassword(this);
				if (mobilePassword != null && mobilePassword.length() != 0) {
					responsesExpected++;
				}
				// With no stored password no login starts, so the dialog is closed and the user signs in.
				if (responsesExpected == 0) {
					finishIfAllResponded();
				}
				if (fixedPassword != null && fixedPassword.length() != 0) {
					new LoginTask(ContactPrefs.getAccountNumber(this),
							fixedPassword, true, this, this,
							ApplicationState.FIXED).execute();
				}
				if (mobilePassword != null && mobilePassword.length() != 0) {
					new LoginTask(BackupContactPrefs.getBackupAccountNumber(this),
							mobilePassword, true, this, this,
							ApplicationState.MOBILE).execute();
				}

			}
		}
		application.stopTimer();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
