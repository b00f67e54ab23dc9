/*
 * This is a settings screen for one side of an account pair, and the side comes from a state read
 * from the launching intent's extras. That state picks the blue, red or orange layouts and decides
 * whether the fixed ContactPrefs or the backup BackupContactPrefs are read and written. A login
 * form runs a LoginTask for an account of the other type, and on success the stored state moves to
 * an unlinked one. A number button either clears the stored contact or saves a typed number and
 * runs a SetMoodTask. Replies come back through the login and mood callbacks, which show timed
 * info-bar messages and then restart MoodSelectorActivity.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.dtos.MessageBO;
import nl.ixrorel.phonemanager.dtos.MessageType;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.mood.MoodCallback;
import nl.ixrorel.phonemanager.mood.SetMoodTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactNameLookup;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;
import nl.ixrorel.phonemanager.utils.StateStore;

public class MoodSettingsActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener, LoginCallback, MoodCallback {
	/**
	 * The layout getters read this during super.onCreate, and most branches below switch on it.
	 */
	ApplicationState state;
	/**
	 * This is true once onCreate shows a stored number, and it turns the number button into a
	 * remove button.
	 */
	boolean hasNumber = false;

	private TimerTask messageTimeoutTask;
	private Timer messageTimer;

	private EditText numberEditText;
	ImageView setNumberButton;

	/**
	 * This holds the typed number and a flag; the number button sends the number only when second
	 * is true.
	 */
	Pair<String, Boolean> numberPair;

	/**
	 * This is set while this screen's own LoginTask runs, so the login callbacks can tell that
	 * reply apart from ones they hand to BaseActivity.
	 */
	private boolean loginPending = false;
	/**
	 * This is true when the stored mood already equals the other side's mood. The number then
	 * cannot be removed and the login form is disabled.
	 */
	private boolean numberLocked = false;

	private void attemptLogin() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null, and then a null window token is passed.
		imm.hideSoftInputFromWindow(
				getCurrentFocus() == null ? null : getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		EditText accountNumberEditText = (EditText) findViewById(R.id.account_number);
		EditText passwordEditText = (EditText) findViewById(R.id.password);
		String password = passwordEditText.getText().toString();
		String accountNumber = accountNumberEditText.getText().toString();

		// Two empty fields get an info hint, and one empty field gets a warning naming it; only a
		// complete pair goes on.
		if (password.equalsIgnoreCase("") && accountNumber.equalsIgnoreCase("")) {
			showMessage(getString(R.string.enter_credentials), MessageType.INFO);
		} else if (password.equalsIgnoreCase("")) {
			showMessage(getString(R.string.enter_password), MessageType.WARNING);
		} else if (accountNumber.equalsIgnoreCase("")) {
			showMessage(getString(R.string.enter_account), MessageType.WARNING);
		} else {
			boolean fixedLoggedIn = false;
			boolean mobileLoggedIn = false;
			// Only FIXED and MOBILE screens reject the account number already stored for that
			// side; unlinked and other states skip this check.
			switch (state) {
			case FIXED:
				String fixedNumber = ContactPrefs.getAccountNumber(this);
				if (accountNumber.equals(fixedNumber)) {
					fixedLoggedIn = true;
				}
				break;
			case MOBILE:
				String mobileNumber = BackupContactPrefs
						.getBackupAccountNumber(this);

				if (accountNumber.equals(mobileNumber)) {
					mobileLoggedIn = true;
				}

				break;
			default:
				break;
			}
			if (fixedLoggedIn) {
				showMessage(getString(R.string.account_fixed_already_logged),
						MessageType.WARNING);
			} else if (mobileLoggedIn) {
				showMessage(getString(R.string.account_mobile_already_logged),
						MessageType.WARNING);
			} else {
				showMessage(getString(R.string.sendind_message),
						MessageType.NONE);
				// The flag is set before the task starts, so its reply takes this class's branch
				// of the login callbacks.
				loginPending = true;

				new LoginTask(accountNumber, password, false, this, this, null)
						.execute();
			}
		}

	}

	/**
	 * This adds the logo as a new child of the info bar and flips to it; taps on the logo go to
	 * MoodSettingsBrandingListener.
	 */
	final void addBrandingLogo() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.branding_logo_layout, null);
		ImageView logo = (ImageView) v.findViewById(R.id.logoImg);
		logo.setImageBitmap(LogoImages.getLogo(this,
				PrefStrings.getLogoName(this)));
		logo.setOnClickListener(new MoodSettingsBrandingListener(this));
		infoBar.addView(v);
		infoBar.showNext();
	}

	/**
	 * Each message replaces the last one, and any pending timeout task is cancelled so only the
	 * newest 3000 ms task stays scheduled. The Handler binds to the calling thread's looper and is
	 * handed to the task, which the Timer runs on its own thread.
	 */
	public void showMessage(String message, MessageType type) {
		MessageBO message1 = new MessageBO(this, type, message);
		infoBar.showMessage(message1);
		if (messageTimeoutTask != null) {
			messageTimeoutTask.cancel();
		}
		Handler mHandler = new Handler();
		messageTimeoutTask = new MoodSettingsRefreshTask(this, mHandler);
		messageTimer.schedule(messageTimeoutTask, 3000);
	}

	/**
	 * On an authentication failure this side's stored credentials are forgotten and a runnable
	 * follows after 1000 ms, but only on FIXED and MOBILE screens. Connection and other errors
	 * show a message and redirect after 1000 ms. A version error shows a dialog instead.
	 */
	@Override
	public void onError(ErrorResponseBO response) {
		String cause = response.getCause();
		if (cause.equals(ErrorType.AUTH.getName())) {
			showMessage(getString(R.string.authentication_error),
					MessageType.ERROR);
			switch (state) {
			case FIXED:
				ContactPrefs.clearPreferences(this);

				new Handler().postDelayed(new MoodSettingsLoginRunnable(this, this), 1000);
				break;
			case MOBILE:
				BackupContactPrefs.clearBackupPreferences(this);

				new Handler().postDelayed(new MoodSettingsLoginRedirect(this,this), 1000);
				break;
			default:
				break;
			}

		} else if (response.getCause().equals(ErrorType.VERSION.getName())) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setMessage(getString(R.string.login_error_version))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogCancelListener(this));

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();

		} else if (cause.equals(ErrorType.CONNECTION.getName())) {
			showMessage(getString(R.string.connection_error), MessageType.ERROR);
			new Handler().postDelayed(new MoodSelectorRedirect(this, this), 1000);
		} else {
			showMessage(getString(R.string.login_error_server), MessageType.ERROR);
			new Handler().postDelayed(new MoodSelectorRedirectAlt(this, this), 1000);
		}

	}

	/**
	 * Without a pending login of its own, the reply goes to BaseActivity. Otherwise the flag is
	 * cleared first and the cause, matched ignoring case, picks the message.
	 */
	@Override
	public void onLoginError(ErrorResponseBO response, ApplicationState state) {
		if (!loginPending) {
			super.onLoginError(response, state);
		} else {
			loginPending = false;
			String cause = response.getCause();
			if (cause.equalsIgnoreCase(ErrorType.AUTH.getName())) {

				showMessage(getString(R.string.login_error_auth),
						MessageType.ERROR);
			} else if (cause.equalsIgnoreCase(ErrorType.VERSION.getName())) {

				// For a version error the info bar shows the credentials hint, and a dialog's OK
				// button goes to MoodSettingsCancelListener.
				showMessage(getString(R.string.enter_credentials),
						MessageType.INFO);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder
						.setMessage(getString(R.string.login_error_version))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
								new MoodSettingsCancelListener(this));

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
			} else if (cause.equalsIgnoreCase(ErrorType.CONNECTION.getName())) {
				showMessage(getString(R.string.connection_error),
						MessageType.ERROR);
			} else {
				showMessage(getString(R.string.login_error_server),
						MessageType.ERROR);
			}
		}
	}

	@Override
	public void onLoginSuccess(LoginResponseBO response, ApplicationState state) {
		if (!loginPending) {
			super.onLoginSuccess(response, state);
		} else {
			loginPending = false;
			// A null type, or one that names neither FIXED nor MOBILE, is reported as the wrong
			// account type.
			String type = response.getData().getActive().getType();
			if (type != null && (type.equals(ApplicationState.FIXED.getName())||type.equals(ApplicationState.MOBILE.getName()))) {
				// this.state is required because the parameter named state shadows the field. The
				// account must be of the other type than this screen. A FIXED screen then moves to
				// UNLINKED_MOBILE and clears the fixed account's mobile contact, and the reverse
				// for MOBILE.
				if (this.state != ApplicationState.fromName(response.getData()
						.getActive().getType())) {
					AppPrefs.applyLogin(this, response);
					if (this.state == ApplicationState.FIXED) {
						StateStore.setState(this,
								ApplicationState.UNLINKED_MOBILE);
						ContactPrefs.setMobileContact(this, new NumberBO());
						showMessage(getString(R.string.login_success),
								MessageType.INFO);
					} else {
						StateStore.setState(this,
								ApplicationState.UNLINKED_FIXED);
						BackupContactPrefs.setBackupFixedContact(this,
								new NumberBO());
						showMessage(getString(R.string.login_success),
								MessageType.INFO);
					}
					// CLEAR_TOP returns to the selector, which then opens the page for the new
					// unlinked state.
					Intent intent = new Intent(this, MoodSelectorActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					showMessage(getString(R.string.wrong_account_type),
							MessageType.ERROR);
				}
			} else {
				showMessage(getString(R.string.wrong_account_type),
						MessageType.ERROR);
			}
		}
	}

	/**
	 * The returned mood is stored on the side matching state. A LINKED or NONE screen stores
	 * nothing but still returns to the selector.
	 */
	@Override
	public void onSuccess(SetMoodResponseBO response) {
		if (state == ApplicationState.FIXED
				|| state == ApplicationState.UNLINKED_FIXED) {
			ContactPrefs.setMood(this, response.getInternalMood());
		} else if (state == ApplicationState.MOBILE
				|| state == ApplicationState.UNLINKED_MOBILE) {
			BackupContactPrefs.setBackupMood(this, response.getInternalMood());
		}

		Intent intent = new Intent(this, MoodSelectorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Only the two mobile states get the red content layout; FIXED, UNLINKED_FIXED, LINKED and any
	 * other state keep blue.
	 */
	@Override
	public int getContentLayout() {
		int layout = R.layout.settings_blue;
		switch (state) {
		case MOBILE:
		case UNLINKED_MOBILE:
			layout = R.layout.settings_red;
			break;
		default:
			break;

		}
		return layout;
	}

	/**
	 * The mobile header is the default, so LINKED and every non-fixed state get it; only the two
	 * fixed states get the fixed header.
	 */
	@Override
	public int getHeaderLayout() {
		int layout = R.layout.settings_header_mobile;
		switch (state) {
		case FIXED:
		case UNLINKED_FIXED:
			layout = R.layout.settings_header_fixed;
			break;

		default:
			break;
		}
		return layout;
	}

	/**
	 * The base layout is red for the mobile states, orange for LINKED and blue for every other
	 * state.
	 */
	@Override
	public int getBaseLayout() {
		int layout = R.layout.base_blue_layout;
		switch (state) {
		case MOBILE:
		case UNLINKED_MOBILE:
			layout = R.layout.base_red_layout;
			break;
		case LINKED:
			layout = R.layout.base_orange_layout;
			break;
		default:
			break;
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbutton:
			startActivity(new Intent(this, MoodSelectorActivity.class));
			finish();
			break;
		case R.id.loginbutton:
			attemptLogin();
			break;
		case R.id.set_number:

			// When a number is shown and not locked, the tap empties the field and stores an empty
			// NumberBO as this side's contact. It also switches to the add icon; a locked number
			// ignores the tap.
			if (hasNumber) {
				if (!numberLocked) {
					numberEditText.setText("");
					numberEditText.setEnabled(true);
					if (state == ApplicationState.UNLINKED_FIXED
							|| state == ApplicationState.FIXED) {
						ContactPrefs.setMobileContact(this, new NumberBO());
						setNumberButton
								.setImageResource(R.drawable.button_add_darkblue);
					} else {
						BackupContactPrefs.setBackupFixedContact(this,
								new NumberBO());
						setNumberButton
								.setImageResource(R.drawable.button_add_darkred);

					}
				}
			} else if (numberPair != null && numberPair.second == true) {

				// Otherwise the typed number is sent, but only when numberPair is set and its flag
				// is true.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getCurrentFocus() == null ? null : getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				showMessage(getString(R.string.sending), MessageType.INFO);

				// Fixed-side screens save the number as the fixed account's mobile contact and run
				// SetMoodTask for FIXED with MOBILE. Every other state, LINKED included, saves it
				// as the backup fixed contact and runs the task for MOBILE with FIXED. Either way
				// the name is first looked up through the content resolver.
				if (state == ApplicationState.UNLINKED_FIXED
						|| state == ApplicationState.FIXED) {
					String name = ContactNameLookup.findContactName(
							numberPair.first, getContentResolver());
					ContactPrefs.setMobileContact(this, new NumberBO(
							numberPair.first, name));
					new SetMoodTask(this, ApplicationState.FIXED, this)
							.execute(MoodEnum.MOBILE);
				} else {
					String name = ContactNameLookup.findContactName(
							numberPair.first, getContentResolver());
					BackupContactPrefs.setBackupFixedContact(this,
							new NumberBO(numberPair.first, name));
					new SetMoodTask(this, ApplicationState.MOBILE, this)
							.execute(MoodEnum.FIXED);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// state is set first because the layout getters switch on it, and a switch on a null enum
		// throws. The intent must carry extras with applicationStateExtra.
		state = ApplicationState.fromName(getIntent().getExtras().getString(
				MoodSelectorFragment.applicationStateExtra));
		super.onCreate(savedInstanceState);
		messageTimer = new Timer();

		Button loginButton = (Button) findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(this);

		View backButton = findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);

		setNumberButton = (ImageView) findViewById(R.id.set_number);

		EditText accountNumberEditText = (EditText) findViewById(R.id.account_number);
		accountNumberEditText.setOnKeyListener(this);
		numberEditText = (EditText) findViewById(R.id.edit_number);

		setNumberButton.setOnClickListener(this);

		EditText passwordEditText = (EditText) findViewById(R.id.password);
		passwordEditText.setOnKeyListener(this);
		passwordEditText.setTypeface(Typeface.DEFAULT);
		passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

		// This stays empty for states other than the four fixed and mobile ones, so the field
		// stays editable.
		String number = "";
		switch (state) {
		case UNLINKED_FIXED:
		case FIXED:
			number = ContactPrefs.getMobileContact(this).getNumber();
			// Example: a FIXED screen whose stored ContactPrefs mood is MOBILE locks the number.
			if (ContactPrefs.getMood(this) == MoodEnum.MOBILE) {
				numberLocked = true;
			}
			break;
		case UNLINKED_MOBILE:
		case MOBILE:
			number = BackupContactPrefs.getBackupFixedContact(this)
					.getNumber();
			if (BackupContactPrefs.getBackupMood(this) == MoodEnum.FIXED) {
				numberLocked = true;
			}
			break;
		default:
			break;

		}
		// A stored number is shown read-only. If unlocked it gets the remove icon; if locked, the
		// whole login form is disabled instead.
		if (!number.equals("")) {
			numberEditText.setText(number);
			numberEditText.setEnabled(false);
			if (!numberLocked) {
				setNumberButton.setImageResource(R.drawable.button_remove_white);
			} else {
				loginButton.setEnabled(false);
				passwordEditText.setEnabled(false);
				accountNumberEditText.setEnabled(false);
			}
			hasNumber = true;
		}

		// The watcher is added after setText, so showing the stored number does not reach it.
		numberEditText.addTextChangedListener(new MoodSettingsTextWatcher(this));

		addBrandingLogo();
	}

	/**
	 * Enter pressed down in the account or password field submits the form, and returning true
	 * consumes the key. Every other key is passed on.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			attemptLogin();
			return true;
		}
		return false;
	}
}
