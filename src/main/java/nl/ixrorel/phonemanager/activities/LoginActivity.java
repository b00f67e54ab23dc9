/*
 * Collects an account number and password, rejects empty fields, and runs a LoginTask. On success
 * it records which side is now logged in and opens MoodSelectorActivity. onCreate resets the
 * stored state to NONE each time the activity is created. The button and the Enter key both
 * disable the button and go through attemptLogin, and every outcome enables it again. Messages
 * clear after three seconds, except the untimed "sending" message, which stays until a callback
 * replaces it.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.dtos.MessageBO;
import nl.ixrorel.phonemanager.dtos.MessageType;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.StateStore;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, LoginCallback {
	private Timer timer;
	/**
	 * The pending clear for the shown message. It is cancelled on every new message, so an older
	 * clear can't remove a newer one.
	 */
	private TimerTask messageTask;
	private Button loginButton;

	private void attemptLogin() {
		final String accountNumber = ((EditText) findViewById(R.id.account_number)).getText().toString();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString();

		// The both-empty case is tested first so it gets its own message. Fields holding only
		// spaces count as filled.
		if (password.equalsIgnoreCase("") && accountNumber.equalsIgnoreCase("")) {
			showMessage(getString(R.string.empty_credentials), MessageType.WARNING);
			loginButton.setEnabled(true);
		} else if (password.equalsIgnoreCase("")) {
			showMessage(getString(R.string.enter_password), MessageType.WARNING);
			loginButton.setEnabled(true);
		} else if (accountNumber.equalsIgnoreCase("")) {
			showMessage(getString(R.string.enter_account), MessageType.WARNING);
			loginButton.setEnabled(true);
		} else {
			// Untimed, so the message stays up for the whole request; the previous pending clear
			// is still cancelled in showMessageTimed.
			showMessageTimed(getString(R.string.sendind_message), MessageType.NONE, false);
			new LoginTask(accountNumber, password, false, this, this, null).execute();
		}
	}

	public void showMessage(final String message, final MessageType type) {
		showMessageTimed(message, type, true);
	}

	public void showMessageTimed(final String message, final MessageType type, boolean timed) {
		MessageBO mBO = new MessageBO(this, type, message);
		infoBar.showMessage(mBO);

		// Cancelled even when the new message is untimed, so an earlier clear can't remove the
		// "sending" text.
		if (messageTask != null) {
			messageTask.cancel();
		}

		if (timed) {
			final Handler handler = new Handler();
			messageTask = new LoginMessageTask(this, handler);

			timer.schedule(messageTask, 3000L);
		}
	}

	@Override
	public void onLoginError(ErrorResponseBO errorResponse, ApplicationState loginState) {
		loginButton.setEnabled(true);
		String error = errorResponse.getCause();
		if (error.equalsIgnoreCase(ErrorType.AUTH.getName())) {
			showMessage(getString(R.string.login_error_auth), MessageType.ERROR);
		} else if (error.equalsIgnoreCase(ErrorType.VERSION.getName())) {
			showMessage(getString(R.string.enter_credentials), MessageType.INFO);
			// build alert dialog
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(getString(R.string.login_error_version)).setCancelable(false).setPositiveButton(getString(R.string.ok), new LoginErrorDialogListener(this));
			final AlertDialog alert = dialogBuilder.create();

			// show alert
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		} else if (error.equalsIgnoreCase(ErrorType.CONNECTION.getName())) {
			showMessage(getString(R.string.connection_error), MessageType.ERROR);
		} else {
			showMessage(getString(R.string.login_error_server), MessageType.ERROR);
		}
	}

	@Override
	public void onLoginSuccess(LoginResponseBO loginResponse, ApplicationState loginState) {
		String activeType = loginResponse.getData().getActive().getType();
		if (activeType != null
				&& (activeType.equals(ApplicationState.FIXED.getName()) || activeType.equals(ApplicationState.MOBILE.getName()))) {
			ApplicationState state = StateStore.getState(this);
			// A NONE stored state means first login, so the active type becomes the state.
			// Otherwise the result depends only on the stored state: FIXED becomes
			// UNLINKED_MOBILE, and any other value becomes UNLINKED_FIXED.
			if (state == ApplicationState.NONE) { // Only Fixed api or Mobile api
				StateStore.setState(this, ApplicationState.fromName(loginResponse.getData().getActive().getType()));
			} else {
				if (state == ApplicationState.FIXED) {
					StateStore.setState(this, ApplicationState.UNLINKED_MOBILE);
				} else {
					// Mobile Linked
					StateStore.setState(this, ApplicationState.UNLINKED_FIXED);
				}
			}
			// Applied after the state is stored.
			AppPrefs.applyLogin(this, loginResponse);

			loginButton.setEnabled(true);
			showMessage(getString(R.string.login_success), MessageType.INFO);
			Intent launchMain = new Intent(this, MoodSelectorActivity.class);
			startActivity(launchMain);
			finish();

		} else {
			showMessage(getString(R.string.wrong_account_type), MessageType.ERROR);
			loginButton.setEnabled(true);
		}
	}

	@Override
	public int getContentLayout() {
		return R.layout.login;
	}

	@Override
	public int getHeaderLayout() {
		return R.layout.login_header;
	}

	@Override
	public int getBaseLayout() {
		return R.layout.base_blue_layout;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onClick(final View v) {
		// Disabled to block a second submit while one is in flight. Each branch of
		// attemptLogin and both login callbacks re-enable it.
		loginButton.setEnabled(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		attemptLogin();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Each creation of this activity makes the next successful login take the first-login
		// branch of onLoginSuccess.
		StateStore.setState(this, ApplicationState.NONE);

		super.onCreate(savedInstanceState);

		timer = new Timer();
		loginButton = (Button) findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(this);

		EditText passwordText = (EditText) findViewById(R.id.password);
		// Password
		passwordText.setTypeface(Typeface.DEFAULT);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
		passwordText.setOnKeyListener(this);

		// Message
		showMessage(getString(R.string.enter_credentials), MessageType.INFO);

		// Account number
		EditText accountField = (EditText) findViewById(R.id.account_number);
		// Prefilled with the last account number from AppPrefs.
		accountField.setText(AppPrefs.getLastNumber(this));
		accountField.setOnKeyListener(this);

		// Version info
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = (getString(R.string.version) + ": " + pinfo.versionName);
			TextView versionName = (TextView) findViewById(R.id.version_name);
			versionName.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String androidVersion = getString(R.string.android_version) + ": " + Build.VERSION.RELEASE;
		TextView androidVersionName = (TextView) findViewById(R.id.android_version_name);
		androidVersionName.setText(androidVersion);

	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		boolean result = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			loginButton.setEnabled(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			result = true;
			attemptLogin();
		}
		return result;
	}
}
