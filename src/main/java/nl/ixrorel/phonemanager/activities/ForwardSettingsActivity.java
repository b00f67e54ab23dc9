/*
 * Lets the user pick a number to forward calls to, from a saved list or a typed entry, and sends a
 * FORWARD mood request for the side or sides given by the application state in the launching
 * intent. onCreate reads that state first, because the layout getters called by the base class
 * switch on it. It then builds the list with the current forward contact on top. A list tap or the
 * set_number button goes through forwardNumber, which saves the number and starts one or two
 * SetMoodTasks. onSuccess waits until every expected reply has arrived before returning to
 * MoodSelectorActivity, and onError maps error causes to messages, clearing credentials and
 * scheduling retries on auth failures.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.MessageBO;
import nl.ixrorel.phonemanager.dtos.MessageType;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;
import nl.ixrorel.phonemanager.mood.MoodCallback;
import nl.ixrorel.phonemanager.mood.SetMoodTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactNameLookup;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;
import nl.ixrorel.phonemanager.utils.StateStore;

public class ForwardSettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MoodCallback {
	private ListView listView;
	/**
	 * The set_number click forwards first only when this is non-null and second is true.
	 */
	Pair<String, Boolean> selectedNumber;
	ImageView setNumberButton;
	private NumberListAdapter listAdapter;
	ApplicationState state;
	/**
	 * The pending clear for the message on screen, kept so that a newer message can cancel it.
	 * Without this, an older three-second clear could wipe a newer message early.
	 */
	private TimerTask resetTask;
	/**
	 * Created in onCreate, so showMessage must not be called before onCreate has run.
	 */
	private Timer timer;
	/**
	 * Set by forwardNumber to the number of SetMoodTasks it started. onSuccess compares
	 * receivedResponses against it; in LINKED, the first success leaves 1 of 2 and does nothing,
	 * and the second reaches 2 and applies the response.
	 */
	int expectedResponses = 0;
	int receivedResponses = 0;
	/**
	 * Used only in the LINKED case, where it counts auth errors across both sides so that the
	 * message and retry come only on the second one.
	 */
	private int authFailures = 0;

	/**
	 * Adds the branding logo, chosen by the logo name in preferences, to infoBar, and showNext
	 * flips the bar to it. onCreate calls this last, after the base layout and infoBar exist.
	 */
	final void addBrandingLogo() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View brandingLayout = inflater.inflate(R.layout.branding_logo_layout, null);
		ImageView logoImg = (ImageView) brandingLayout.findViewById(R.id.logoImg);

		logoImg.setImageBitmap(LogoImages.getLogo(this, PrefStrings.getLogoName(this)));
		logoImg.setOnClickListener(new ForwardLogoClickListener(this));

		infoBar.addView(brandingLayout);
		infoBar.showNext();
	}

	public void showMessage(final String message, final MessageType type) {
		MessageBO mBO = new MessageBO(this, type, message);
		infoBar.showMessage(mBO);

		if (resetTask != null) {
			resetTask.cancel();
		}

		final Handler handler = new Handler();
		// The Handler is made here, on the thread calling showMessage, so it is bound to that
		// thread's looper; a Timer runs its tasks on its own background thread.
		resetTask = new MessageClearTask(this, handler);

		timer.schedule(resetTask, 3000L);

	}

	/**
	 * The number is saved before the state check, so in NONE it is stored but no request is sent,
	 * and the response counters keep their old values.
	 */
	private void forwardNumber(final NumberBO number) {
		AppPrefs.addNumber(this, number);

		if (state == ApplicationState.FIXED || state == ApplicationState.UNLINKED_FIXED) {
			expectedResponses = 1;
			receivedResponses = 0;
			new SetMoodTask(this, ApplicationState.FIXED, this, number).execute(MoodEnum.FORWARD);

		} else if (state == ApplicationState.MOBILE || state == ApplicationState.UNLINKED_MOBILE) {
			expectedResponses = 1;
			receivedResponses = 0;
			new SetMoodTask(this, ApplicationState.MOBILE, this, number).execute(MoodEnum.FORWARD);

		} else if (state == ApplicationState.LINKED) {
			// LINKED sends the same number to both sides, so two successes are needed before
			// onSuccess acts.
			expectedResponses = 2;
			receivedResponses = 0;
			new SetMoodTask(this, ApplicationState.FIXED, this, number).execute(MoodEnum.FORWARD);
			new SetMoodTask(this, ApplicationState.MOBILE, this, number).execute(MoodEnum.FORWARD);
		}

	}

	@Override
	public void onError(ErrorResponseBO errorResponse) {
		if (errorResponse.getCause().equals(ErrorType.VERSION.getName())) {
			// build alert dialog
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(getString(R.string.login_error_version)).setCancelable(false).setPositiveButton(getString(R.string.ok), new ForwardErrorDialogListener(this));
			final AlertDialog alert = dialogBuilder.create();

			// show alert
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		} else {
			switch (state) {
				case FIXED:
					if (errorResponse.getCause().equals(ErrorType.AUTH.getName())) {
						showMessage(getString(R.string.authentication_error), MessageType.ERROR);
						ContactPrefs.clearPreferences(this);
						final Handler handler = new Handler();
						handler.postDelayed(new FixedAuthRetryTask(this), 1000L);
					} else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName())) {
						showMessage(getString(R.string.connection_error), MessageType.ERROR);
					} else {
						showMessage(getString(R.string.login_error_server), MessageType.ERROR);
					}
					break;
				case MOBILE:
					if (errorResponse.getCause().equals(ErrorType.AUTH.getName())) {
						showMessage(getString(R.string.authentication_error), MessageType.ERROR);
						BackupContactPrefs.clearBackupPreferences(this);
						final Handler handler = new Handler();
						handler.postDelayed(new FixedAuthRetryTask(this), 1000L);
					} else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName())) {
						showMessage(getString(R.string.connection_error), MessageType.ERROR);
					} else {
						showMessage(getString(R.string.login_error_server), MessageType.ERROR);
					}
					break;
				// In the unlinked states an auth failure on one side switches the stored state to
				// the other side before the retry. The state field of this activity is left
				// unchanged.
				case UNLINKED_FIXED:
					if (errorResponse.getCause().equals(ErrorType.AUTH.getName())) {
						showMessage(getString(R.string.authentication_error_for_fixed), MessageType.ERROR);
						ContactPrefs.clearPreferences(this);
						StateStore.setState(this, ApplicationState.MOBILE);
						final Handler handler = new Handler();
						handler.postDelayed(new FixedToMobileRetryTask(this), 1000L);
					} else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName())) {
						showMessage(getString(R.string.connection_error), MessageType.ERROR);
					} else {
						showMessage(getString(R.string.login_error_server), MessageType.ERROR);
					}
					break;
				case UNLINKED_MOBILE:
					if (errorResponse.getCause().equals(ErrorType.AUTH.getName())) {
						showMessage(getString(R.string.authentication_error_for_mobile), MessageType.ERROR);
						BackupContactPrefs.clearBackupPreferences(this);
						StateStore.setState(this, ApplicationState.FIXED);
						final Handler handler = new Handler();
						handler.postDelayed(new FixedToMobileRetryTask(this), 1000L);
					} else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName())) {
						showMessage(getString(R.string.connection_error), MessageType.ERROR);
					} else {
						showMessage(getString(R.string.login_error_server), MessageType.ERROR);
					}
					break;
				case LINKED:
					if (errorResponse.getCause().equals(ErrorType.AUTH.getName())) {
						// getStateForMood tells which side failed, so only that side's credentials
						// are cleared. For example, the first auth error raises authFailures to 1
						// and shows nothing; the second resets it to 0, shows the message and
						// schedules the retry.
						if (errorResponse.getStateForMood() == ApplicationState.FIXED) {
							// Fixed
							ContactPrefs.clearPreferences(this);

						} else {
							// Mobile
							BackupContactPrefs.clearBackupPreferences(this);
						}
						authFailures++;
						if (authFailures >= 2) {
							authFailures = 0;
							showMessage(getString(R.string.authentication_error), MessageType.ERROR);
							final Handler handler = new Handler();
							handler.postDelayed(new FixedAuthRetryTask(this), 1000L);
						}
					} else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName())) {
						showMessage(getString(R.string.connection_error), MessageType.ERROR);
					} else {
						showMessage(getString(R.string.login_error_server), MessageType.ERROR);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onSuccess(SetMoodResponseBO response) {
		receivedResponses++;
		if (expectedResponses == receivedResponses) {
			receivedResponses = 0;
			boolean moodOK = AppPrefs.applyMoodResponse(this, response);
			if (moodOK) {
				Intent launchMain = new Intent(this, MoodSelectorActivity.class);
				// If MoodSelectorActivity is already in the task, the activities above it are
				// cleared instead of stacking a new copy.
				launchMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchMain);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The state must be read before super.onCreate. getContentLayout and getBaseLayout switch
		// on it, and a switch on a null enum throws. The launching intent must carry applicationStateExtra
		// in its extras, or this line throws.
		state = ApplicationState.fromName(this.getIntent().getExtras().getString(MoodSelectorFragment.applicationStateExtra));

		super.onCreate(savedInstanceState);

		timer = new Timer();
		findViewById(R.id.backbutton).setOnClickListener(this);
		findViewById(R.id.searchbutton).setOnClickListener(this);

		setNumberButton = (ImageView) findViewById(R.id.set_number);
		setNumberButton.setOnClickListener(this);

		EditText editNumberText = (EditText) findViewById(R.id.edit_number);
		listView = (ListView) findViewById(R.id.listView);

		// Number list
		ArrayList<NumberBO> numbers = AppPrefs.loadNumbers(this);
		NumberBO forwardContact = null;
		// Only the single-side states have a current forward contact: the fixed side reads it from
		// ContactPrefs and the mobile side from BackupContactPrefs. LINKED and NONE leave it null.
		switch (state) {
			case FIXED:
			case UNLINKED_FIXED:
				forwardContact = ContactPrefs.getForwardContact(this);
				break;

			case MOBILE:
			case UNLINKED_MOBILE:
				forwardContact = BackupContactPrefs.getBackupForwardContact(this);
				break;

			case NONE:
			case LINKED:
			default:
				break;
		}

		// Place the forward contact on top of the list
		if (forwardContact != null && !forwardContact.getNumber().equals("")) {
			// contains and remove use NumberBO.equals, and removing first keeps the contact from
			// being listed twice. For example, [A, B, C] with forward contact B becomes [B, A, C].
			// A contact with an empty number is left out.
			if (numbers.contains(forwardContact)) {
				numbers.remove(forwardContact);
			}
			numbers.add(0, forwardContact);
		}

		listAdapter = new NumberListAdapter(this, this, numbers, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		editNumberText.addTextChangedListener(new NumberTextWatcher(this));

		this.addBrandingLogo();
	}

	@Override
	public void onClick(final View v) {
		// Back returns to MoodSelectorActivity without FLAG_ACTIVITY_CLEAR_TOP, unlike onSuccess.
		switch (v.getId()) {
			case R.id.backbutton:
				Intent launchMain = new Intent(this, MoodSelectorActivity.class);
				startActivity(launchMain);
				finish();
				break;
			case R.id.set_number:
				if (selectedNumber != null && selectedNumber.second) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus can be null, in which case a null token is passed.
					imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					showMessage(getString(R.string.sending), MessageType.NONE);
					String name = ContactNameLookup.findContactName(selectedNumber.first, getContentResolver());
					// The typed number fills both number fields of the NumberBO, with the contact
					// name found for it as the name.
					forwardNumber(new NumberBO(selectedNumber.first, name, selectedNumber.first));
				}
			break;
			case R.id.searchbutton:
				Intent launchSearch = new Intent(this, SearchPhoneBookActivity.class);
				// The state name is passed on so the search activity gets the same
				// applicationStateExtra that this activity needs in onCreate.
				launchSearch.putExtra(MoodSelectorFragment.applicationStateExtra, state.getName());
				startActivity(launchSearch);
				finish();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> v, final View view, final int pos, final long id) {
		showMessage(getString(R.string.sending), MessageType.NONE);

		// pos indexes the adapter's list, which may have the forward contact inserted at index
		// 0.
		forwardNumber(listAdapter.getNumbers().get(pos));
	}

	@Override
	public int getContentLayout() {
		// Runs from super.onCreate, so state must already be set. The colour follows the side:
		// fixed is blue, mobile is red, linked is orange, and NONE falls back to blue.
		// getBaseLayout uses the same mapping.
		switch (state) {
			case FIXED:
			case UNLINKED_FIXED:
				return R.layout.settings_forward_blue;
			case MOBILE:
			case UNLINKED_MOBILE:
				return R.layout.settings_forward_red;
			case LINKED:
				return R.layout.settings_forward_orange;
			case NONE:
			default:
				return R.layout.settings_forward_blue;
		}
	}

	@Override
	public int getHeaderLayout() {
		return R.layout.settings_forward_header;
	}

	@Override
	public int getBaseLayout() {
		switch (state) {
			case FIXED:
			case UNLINKED_FIXED:
				return R.layout.base_blue_layout;
			case MOBILE:
			case UNLINKED_MOBILE:
				return R.layout.base_red_layout;
			case LINKED:
				return R.layout.base_orange_layout;
			case NONE:
			default:
				return R.layout.base_blue_layout;
		}
	}
}
