/*
 * Shows a selector of four call moods (fixed, mobile, voicemail, forward) for a fixed account, a
 * mobile account, or both linked, and sends the chosen mood through SetMoodTask. The
 * ApplicationState passed to setState, or restored in onCreate, decides the layout, the tile
 * colours, the status texts and which account each click targets. A click resets the reply
 * counters, disables clicks and starts one task, or two in LINKED. The MoodCallback methods
 * onSuccess and onError then count the replies, write the result into ContactPrefs,
 * BackupContactPrefs or MoodPrefs, and enable clicks again once every reply is in. Messages go to
 * an InfoBarControl and are hidden 3000 ms later by a task on the Timer that onCreate makes and
 * onDestroy cancels.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.activities.ForwardSettingsActivity;
import nl.ixrorel.phonemanager.activities.LogoutActivity;
import nl.ixrorel.phonemanager.activities.MoodSelectorActivity;
import nl.ixrorel.phonemanager.activities.MoodSettingsActivity;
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
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.InfoBarControl;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.MoodPrefs;
import nl.ixrorel.phonemanager.utils.PrefStrings;
import nl.ixrorel.phonemanager.utils.StateStore;

public class MoodSelectorFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
		MoodCallback
{
	/**
	 * Intent extra key set by onLongClick; it carries the name of an ApplicationState for the
	 * activity it opens.
	 */
	public static String	applicationStateExtra	= "APPLICATION_STATE";
	/**
	 * Intent extra key that onLongClick adds only when the state is LINKED, always holding
	 * LINKED's name.
	 */
	public static String	colorStateExtra			= "FRAGMENT_STATE_COLOR";

	/**
	 * Every switch in this class reads this, so it must be set through setState before
	 * onCreateView runs on first creation; a switch on a null enum throws NullPointerException.
	 * After recreation onCreate restores it from the saved bundle.
	 */
	ApplicationState		state;

	/**
	 * Bundle key under which onSaveInstanceState stores the ordinal of state.
	 */
	private static String	stateBundleKey			= "fragment_state";
	/**
	 * Null until onCreateView inflates a layout; the view helpers below all read tiles from it.
	 */
	private View			rootView				= null;
	private InfoBarControl	infoBar;
	/**
	 * The pending hide task of the last shown message; showMessage cancels it before showing a new
	 * message.
	 */
	private TimerTask		messageTimerTask;
	/**
	 * Made in onCreate and cancelled in onDestroy; a cancelled java.util.Timer throws
	 * IllegalStateException on schedule, so no message may be shown with hide set after onDestroy.
	 */
	private Timer			timer;
	/** The thread that waits for a logo not yet downloaded; stopped when replaced or destroyed. */
	private Thread			logoThread;
	/**
	 * Set while a SetMoodTask is pending, so clicks and long presses are ignored until every
	 * reply of the request arrives.
	 */
	private boolean			clicksDisabled			= false;
	/**
	 * Set only by refreshMoodFromPrefs in the unlinked states, when the other account's stored
	 * mood forwards to this account. While true, onClick refuses the mood that points back at the
	 * other account and updateMoodViews draws that tile dark.
	 */
	private boolean			otherAccountForwardsHere	= false;
	/**
	 * 1 for a request to a single account, 2 for a LINKED request that goes to both accounts;
	 * onClick sets it on every click that may send.
	 */
	private int				expectedResponses		= 1;
	/**
	 * Successful replies of the current request; onClick resets this and errorCount to 0 before
	 * sending.
	 */
	private int				responseCount			= 0;
	private int				errorCount				= 0;
	/**
	 * Counts AUTH errors of a LINKED request only; finishAuthRetry reads it and sets it back to 0.
	 */
	private int				authErrorCount			= 0;
	/**
	 * Static, so these flags outlive this fragment instance and are only cleared by
	 * finishAuthRetry. onError sets one of them for every auth error.
	 */
	private static boolean	mobileAuthFailed		= false;
	private static boolean	fixedAuthFailed			= false;
	/**
	 * The mood last clicked; finishAuthRetry stores it in MoodPrefs when no auth error came back.
	 */
	private MoodEnum		selectedMood			= MoodEnum.NONE;

	/**
	 * Returns the first number of the list AppPrefs keeps, or null when that list is empty.
	 */
	private NumberBO getFirstNumber()
	{
		ArrayList<NumberBO> numbers = AppPrefs.loadNumbers(getActivity());
		return numbers.size() > 0 ? numbers.get(0) : null;
	}

	/**
	 * Undoes disableClicks. The number headers are only wired in the unlinked and linked states,
	 * as in onCreateView, and the hosting activity must implement View.OnClickListener there or
	 * the cast throws ClassCastException. An activity implementing BooleanCallback gets true.
	 */
	private void enableClicks()
	{
		clicksDisabled = false;
		if (state == ApplicationState.UNLINKED_FIXED || state == ApplicationState.UNLINKED_MOBILE || state == ApplicationState.LINKED)
		{
			rootView.findViewById(R.id.fixed_number_layout).setOnClickListener((View.OnClickListener) getActivity());
			rootView.findViewById(R.id.mobile_number_layout).setOnClickListener((View.OnClickListener) getActivity());
		}
		if (getActivity() instanceof BooleanCallback)
		{
			((BooleanCallback) getActivity()).onResult(true);
		}
	}

	/**
	 * While clicksDisabled is set, onClick and onLongClick return at once; the number headers lose
	 * their listener and a BooleanCallback activity gets false. Every path that sends no request
	 * must call enableClicks again, since no reply will do it.
	 */
	private void disableClicks()
	{
		clicksDisabled = true;
		if (state == ApplicationState.UNLINKED_FIXED || state == ApplicationState.UNLINKED_MOBILE || state == ApplicationState.LINKED)
		{
			rootView.findViewById(R.id.fixed_number_layout).setOnClickListener(null);
			rootView.findViewById(R.id.mobile_number_layout).setOnClickListener(null);
		}
		if (getActivity() instanceof BooleanCallback)
		{
			((BooleanCallback) getActivity()).onResult(false);
		}
	}

	/**
	 * Runs when the link tile is pressed outside linked mode and copies this account's stored mood
	 * to the other account. For example, in UNLINKED_FIXED with a stored VOICEMAIL, a task sends
	 * VOICEMAIL to the MOBILE account; its reply reaches onSuccess with an account other than
	 * FIXED, which stores both moods and calls openMoodSelector. A stored NONE switches to linked
	 * mode at once, and FORWARD sends the first saved number instead.
	 */
	private void handleUnlinkedSelection()
	{
		switch (state)
		{
			case UNLINKED_FIXED:
				MoodEnum currentMood = ContactPrefs.getMood(getActivity());
				if (currentMood != MoodEnum.NONE)
				{
					if (currentMood != MoodEnum.FORWARD)
					{
						new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(currentMood);
					}
					else
					{
						forwardToStoredNumbers();
					}
				}
				else
				{
					MoodPrefs.setMood(getActivity(), MoodEnum.NONE);
					openMoodSelector();
				}
				updateMoodViews();
				break;
			// Mirror of the fixed case: the mobile account's backup mood is sent to the FIXED
			// account.
			case UNLINKED_MOBILE:
				currentMood = BackupContactPrefs.getBackupMood(getActivity());
				if (currentMood != MoodEnum.NONE)
				{
					if (currentMood != MoodEnum.FORWARD)
					{
						new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(currentMood);
					}
					else
					{
						forwardToStoredNumbers();
					}
				}
				else
				{
					MoodPrefs.setMood(getActivity(), MoodEnum.NONE);
					openMoodSelector();
				}
				updateMoodViews();
				break;
		}
	}

	/**
	 * Sends FORWARD with the first saved number to each account whose stored forward contact is
	 * not that same NumberBO object, so zero, one or two tasks can start.
	 */
	private void forwardToStoredNumbers()
	{
		NumberBO number = getFirstNumber();
		if (number != null)
		{
			if (ContactPrefs.getForwardContact(getActivity()) != number)
			{
				new SetMoodTask(getActivity(), ApplicationState.FIXED, this, number).execute(MoodEnum.FORWARD);
			}
			if (BackupContactPrefs.getBackupForwardContact(getActivity()) != number)
			{
				new SetMoodTask(getActivity(), ApplicationState.MOBILE, this, number).execute(MoodEnum.FORWARD);
			}
		}
		else
		{
			// With no saved number nothing is sent and the message hides after 3000 ms.
			showMessage(getString(R.string.notify_forward_number_not_set), MessageType.INFO, true);
		}
	}

	/**
	 * Reads the mood from the store that belongs to the state: ContactPrefs for the fixed states,
	 * BackupContactPrefs for the mobile states, MoodPrefs for LINKED. Any other state gives NONE.
	 * onClick compares a clicked mood against this to avoid resending the same mood.
	 */
	private MoodEnum getCurrentMood()
	{
		MoodEnum mood = MoodEnum.NONE;
		switch (state)
		{
			case FIXED:
			case UNLINKED_FIXED:
				mood = ContactPrefs.getMood(getActivity());
				break;
			case MOBILE:
			case UNLINKED_MOBILE:
				mood = BackupContactPrefs.getBackupMood(getActivity());
				break;
			case LINKED:
				mood = MoodPrefs.getMood(getActivity());
				break;
		}
		return mood;
	}

	/**
	 * Runs once both replies of a LINKED request are in. Two auth errors give a general error and
	 * LoginRedirect after 1000 ms. One auth error stores the state of the account that still
	 * works, for example a failed FIXED request sets MOBILE and shows the fixed message before
	 * MoodSelectorRedirect runs. With none, selectedMood becomes the linked mood. The counter and
	 * both static flags are always cleared at the end.
	 */
	private void finishAuthRetry()
	{
		if (authErrorCount >= 2)
		{
			showMessage(getString(R.string.authentication_error), MessageType.ERROR, true);
		}
		else if (authErrorCount == 1 && fixedAuthFailed)
		{
			StateStore.setState(getActivity(), ApplicationState.MOBILE);
			showMessage(getString(R.string.authentication_error_for_fixed), MessageType.ERROR, true);
		}
		else if (authErrorCount == 1 && mobileAuthFailed)
		{
			StateStore.setState(getActivity(), ApplicationState.FIXED);
			showMessage(getString(R.string.authentication_error_for_mobile), MessageType.ERROR, true);
		}
		if (authErrorCount == 1)
		{
			// The Handler binds to the calling thread's looper, so the redirect runs there 1000 ms
			// later, after the error message has been shown.
			new Handler().postDelayed(new MoodSelectorRedirect(this), 1000);
		}
		else if (authErrorCount == 2)
		{
			new Handler().postDelayed(new LoginRedirect(this), 1000);
		}
		else
		{
			MoodPrefs.setMood(getActivity(), selectedMood);
		}
		authErrorCount = 0;
		fixedAuthFailed = false;
		mobileAuthFailed = false;

	}

	/**
	 * Switches to linked mode: the current state is saved as the previous state, which the link
	 * toggle in onClick restores later, the stored state becomes LINKED, and MoodSelectorActivity
	 * is started while the current activity finishes. The new fragment therefore reads LINKED from
	 * its own state.
	 */
	private void openMoodSelector()
	{
		StateStore.setPreviousState(getActivity(), state);
		StateStore.setState(getActivity(), ApplicationState.LINKED);
		Intent intent = new Intent(getActivity(), MoodSelectorActivity.class);
		getActivity().startActivity(intent);
		AppPrefs.setLinkedMode(getActivity(), true);
		getActivity().finish();
	}

	/**
	 * Resets all four tiles to the unselected colour of the state (blue for the fixed states, red
	 * for the mobile states, orange for LINKED) and every icon to white or dark. It never marks a
	 * selection, so highlightMood must run after it. The isAdded guard matters because task
	 * callbacks can arrive after the fragment is detached.
	 */
	private void updateMoodViews()
	{
		if (isAdded())
		{
			((ImageView) rootView.findViewById(R.id.forwardmood)).setImageResource(R.drawable.mood_forward_white);
			switch (state)
			{
				case FIXED:
				case UNLINKED_FIXED:
					rootView.findViewById(R.id.fixedLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_blue));
					rootView.findViewById(R.id.mobileLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_blue));
					rootView.findViewById(R.id.voicemailLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_blue));
					rootView.findViewById(R.id.forwardLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_blue));

					// A dark voicemail icon shows that this account has no voicemail; onClick
					// refuses the mood in that case.
					if (ContactPrefs.isVoicemailEnabled(getActivity()))
					{
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_white);
					}
					else
					{
						((ImageView) rootView.findViewById(R.id.voicemailmood))
								.setImageResource(R.drawable.mood_voicemail_darkblue);
					}
					((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_white);

					// Dark when the mobile account forwards to this fixed account, as
					// refreshMoodFromPrefs decided.
					if (!otherAccountForwardsHere)
					{
						((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_white);
					}
					else
					{
						((ImageView) rootView.findViewById(R.id.mobilemood))
								.setImageResource(R.drawable.mood_mobile_darkblue);
					}
					break;
				case MOBILE:
				case UNLINKED_MOBILE:
					rootView.findViewById(R.id.fixedLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_red));
					rootView.findViewById(R.id.mobileLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_red));
					rootView.findViewById(R.id.voicemailLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_red));
					rootView.findViewById(R.id.forwardLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_red));

					if (BackupContactPrefs.isBackupVoicemailEnabled(getActivity()))
					{
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_white);
					}
					else
					{
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_darkred);
					}
					// Dark when the fixed account forwards to this mobile account.
					if (!otherAccountForwardsHere)
					{
						((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_white);
					}
					else
					{
						((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_darkred);
					}
					((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_white);
					break;
				case LINKED:
					rootView.findViewById(R.id.fixedLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_orange));
					rootView.findViewById(R.id.mobileLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_orange));
					rootView.findViewById(R.id.voicemailLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_orange));
					rootView.findViewById(R.id.forwardLayout).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.rounded_corner_unselected_orange));

					// In linked mode voicemail is only dark when neither account has
					// voicemail.
					if (!ContactPrefs.isVoicemailEnabled(getActivity())
							&& !BackupContactPrefs.isBackupVoicemailEnabled(getActivity()))
					{
						((ImageView) rootView.findViewById(R.id.voicemailmood))
								.setImageResource(R.drawable.mood_voicemail_darkorange);
					}
					else
					{
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_white);
					}
					((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_white);
					((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_white);
					break;
			}
		}
	}

	/**
	 * The cases fall through, so the fixed states clear all three stores, the mobile states clear
	 * the backup mood and MoodPrefs, and LINKED clears only MoodPrefs. getCurrentMood then returns
	 * NONE, so no later click matches it and every click sends again.
	 */
	private void resetMoods()
	{
		switch (state)
		{
			case FIXED:
			case UNLINKED_FIXED:
				ContactPrefs.setMood(getActivity(), MoodEnum.NONE);
			case MOBILE:
			case UNLINKED_MOBILE:
				BackupContactPrefs.setBackupMood(getActivity(), MoodEnum.NONE);
			case LINKED:
				MoodPrefs.setMood(getActivity(), MoodEnum.NONE);
				break;
		}
	}

	/**
	 * Puts the branding logo into the info bar and attaches a BrandingClickListener to it. The
	 * null check covers calls made before an activity is attached.
	 */
	final void showBrandingLogo()
	{
		if (getActivity() == null)
		{
			// activity is not yet ready
			return;
		}

		if (infoBar.getChildCount() > 1)
		{
			for (int i = 0; i < infoBar.getChildCount() - 1; i++)
			{
				infoBar.removeViewAt(i);
			}
		}

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.branding_logo_layout, null);
		ImageView img = ((ImageView) layout.findViewById(R.id.logoImg));

		// The logo is looked up by the value from PrefStrings.getLogoName. When it is not
		// present, ImageLoadRunnable fills the image.
		if (LogoImages.hasLogo(getActivity(), PrefStrings.getLogoName(getActivity())))
		{
			img.setImageBitmap(LogoImages.getLogo(getActivity(), PrefStrings.getLogoName(getActivity())));
		}
		else
		{
			// Only one waiting thread is kept; the older one is interrupted before the field is
			// replaced, and onDestroy interrupts the last one.
			if (logoThread != null)
			{
				logoThread.interrupt();
			}
			logoThread = new Thread(new ImageLoadRunnable(this, img));
			logoThread.start();
		}

		img.setOnClickListener(new BrandingClickListener(this));
		infoBar.addView(layout);
		infoBar.showNext();
	}

	/**
	 * An empty name gives "message number", otherwise "message name (number)". For example,
	 * "Forwarding to", "0612", "Office" gives "Forwarding to Office (0612)". A null name throws
	 * NullPointerException.
	 */
	private String buildStatusText(String message, String number, String name)
	{
		String status = "";
		if (name.equals(""))
		{
			status = message + " " + number;
		}
		else
		{
			status = message + " " + name + " (" + number + ")";
		}
		return status;
	}

	/**
	 * Any view id that is not fixedLayout, mobileLayout or forwardLayout maps to VOICEMAIL, so
	 * only the four mood tiles may reach this; onClick handles link_layout before calling it.
	 */
	private MoodEnum getMoodForView(View view)
	{
		return view.getId() == R.id.fixedLayout ? MoodEnum.FIXED
				: view.getId() == R.id.mobileLayout ? MoodEnum.MOBILE
						: view.getId() == R.id.forwardLayout ? MoodEnum.FORWARD : MoodEnum.VOICEMAIL;
	}

	/**
	 * With hide false the message stays until the next one replaces it, which is how the sending
	 * note lasts until a reply. The older hide task is cancelled in both cases, so its 3000 ms
	 * delay cannot fire over the new message.
	 */
	private void showMessage(String text, MessageType type, boolean hide)
	{
		MessageBO message = new MessageBO(getActivity(), type, text);
		infoBar.showMessage(message);

		if (messageTimerTask != null)
		{
			messageTimerTask.cancel();
		}

		if (hide)
		{
			Handler handler = new Handler();
			// The Handler binds to the calling thread's looper and is handed to the task, which
			// the Timer runs on its own thread after 3000 ms.
			messageTimerTask = new HandlerTimerTask(this, handler);
			timer.schedule(messageTimerTask, 3000);
		}
	}

	/**
	 * The text depends on both the state and the mood. FIXED and MOBILE name the target number,
	 * the unlinked states name the account, and LINKED tells about both. NONE matches no case and
	 * shows nothing.
	 */
	private void showMoodStatus(MoodEnum mood)
	{
		switch (state)
		{
			case FIXED:
				switch (mood)
				{
					case FIXED:
						showMessage(getString(R.string.standard), MessageType.INFO, true);
						break;
					case MOBILE:
						// The shown number is the mobile account number when that account exists.
						// Otherwise it is the fixed account's mobile contact number.
						String mobileNumber = AppPrefs.hasMobileAccount(getActivity()) ? BackupContactPrefs.getBackupAccountNumber(getActivity())
								: ContactPrefs.getMobileContact(getActivity()).getNumber();
						showMessage(getString(R.string.forwarding_to_mobile) + " " + mobileNumber, MessageType.INFO, true);
						break;
					case VOICEMAIL:
						showMessage(getString(R.string.forwarding_to_voicemail), MessageType.INFO, true);
						break;
					case FORWARD:
						String number = ContactPrefs.getForwardContact(getActivity()).getNumber();
						String name = ContactPrefs.getForwardContact(getActivity()).getName();
						String status = buildStatusText(getString(R.string.forwarding_to), number, name);
						showMessage(status, MessageType.INFO, true);
						break;
				}
				break;
			case MOBILE:
				switch (mood)
				{
					case FIXED:
						// The shown number is the fixed account number when that account exists.
						// Otherwise it is the mobile account's fixed contact number.
						String fixedNumber = AppPrefs.hasFixedAccount(getActivity()) ? ContactPrefs.getAccountNumber(getActivity())
								: BackupContactPrefs.getBackupFixedContact(getActivity()).getNumber();
						showMessage(getString(R.string.forwarding_to_fixed) + " " + fixedNumber, MessageType.INFO, true);
						break;
					case MOBILE:
						showMessage(getString(R.string.standard), MessageType.INFO, true);
						break;
					case VOICEMAIL:
						showMessage(getString(R.string.forwarding_to_voicemail), MessageType.INFO, true);
						break;
					case FORWARD:
						String number = BackupContactPrefs.getBackupForwardContact(getActivity()).getNumber();
						String name = BackupContactPrefs.getBackupForwardContact(getActivity()).getName();
						String status = buildStatusText(getString(R.string.forwarding_to), number, name);
						showMessage(status, MessageType.INFO, true);
						break;
				}
				break;
			case UNLINKED_FIXED:
				switch (mood)
				{
					case FIXED:
						showMessage(getString(R.string.fixed_set_to_standard), MessageType.INFO, true);
						break;
					case MOBILE:
						showMessage(getString(R.string.fixed_forwarding_to_mobile), MessageType.INFO, true);
						break;
					case VOICEMAIL:
						showMessage(getString(R.string.fixed_forwarding_to_voicemail), MessageType.INFO, true);
						break;
					case FORWARD:
						// An unlinked forward with an empty contact number shows no status at all.
						NumberBO forwardNumber = ContactPrefs.getForwardContact(getActivity());
						if (!forwardNumber.getNumber().equals(""))
						{
							String number = forwardNumber.getNumber();
							String name = forwardNumber.getName();
							String status = buildStatusText(getString(R.string.fixed_forwarding_to), number, name);
							showMessage(status, MessageType.INFO, true);
						}
						break;
				}
				break;
			case UNLINKED_MOBILE:
				switch (mood)
				{
					case FIXED:
						showMessage(getString(R.string.mobile_forwardng_to_fixed), MessageType.INFO, true);
						break;
					case MOBILE:
						showMessage(getString(R.string.mobile_set_to_standard), MessageType.INFO, true);
						break;
					case VOICEMAIL:
						showMessage(getString(R.string.mobile_forwarding_to_voicemail), MessageType.INFO, true);
						break;
					case FORWARD:
						NumberBO forwardNumber = BackupContactPrefs.getBackupForwardContact(getActivity());
						if (!forwardNumber.getNumber().equals(""))
						{
							String number = forwardNumber.getNumber();
							String name = forwardNumber.getName();
							String status = buildStatusText(getString(R.string.mobile_forwarding_to), number, name);
							showMessage(status, MessageType.INFO, true);
						}
						break;
				}
				break;
			case LINKED:
				switch (mood)
				{
					case FIXED:
						showMessage(getString(R.string.fixed_mobile_forwardng_to_fixed), MessageType.INFO, true);
						break;
					case MOBILE:
						showMessage(getString(R.string.fixed_mobile_set_to_standard), MessageType.INFO, true);
						break;
					case VOICEMAIL:
						// Both voicemails give the shared text, fixed only gives the fixed text;
						// every other case, including neither, gives the mobile text.
						if (ContactPrefs.isVoicemailEnabled(getActivity())
								&& BackupContactPrefs.isBackupVoicemailEnabled(getActivity()))
						{
							showMessage(getString(R.string.fixed_mobile_forwarding_to_voicemail), MessageType.INFO, true);
						}
						else if (ContactPrefs.isVoicemailEnabled(getActivity()))
						{
							showMessage(getString(R.string.fixed_mobile_forwarding_to_fixed_voicemail), MessageType.INFO, true);
						}
						else
						{
							showMessage(getString(R.string.fixed_mobile_forwarding_to_mobile_voicemail), MessageType.INFO, true);
						}
						break;
					case FORWARD:
						// The same first saved number that a LINKED forward click sends to both
						// accounts.
						ArrayList<NumberBO> forwardNumbers = AppPrefs.loadNumbers(getActivity());
						if (forwardNumbers.size() > 0)
						{
							String status = buildStatusText(getString(R.string.fixed_and_mobile_forwarding_to),
									forwardNumbers.get(0).getNumber(), forwardNumbers.get(0).getName());
							showMessage(status, MessageType.INFO, true);
						}
						break;
				}
				break;
		}
	}

	/**
	 * Marks one tile with the selected background and an icon in the state's colour. Other tiles
	 * are left as they are, so callers run updateMoodViews first; NONE matches no case and leaves
	 * every tile unmarked. rootView must already be inflated.
	 */
	private void highlightMood(MoodEnum moodEnum)
	{
		switch (moodEnum)
		{
			case FIXED:
				rootView.findViewById(R.id.fixedLayout).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.rounded_corner_selected));
				switch (state)
				{
					case FIXED:
					case UNLINKED_FIXED:
						((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_blue);
						break;
					case MOBILE:
					case UNLINKED_MOBILE:
						((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_red);
						break;
					case LINKED:
						((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_orange);
						break;
				}
				break;
			case MOBILE:
				rootView.findViewById(R.id.mobileLayout).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.rounded_corner_selected));
				switch (state)
				{
					case FIXED:
					case UNLINKED_FIXED:
						((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_blue);
						break;
					case MOBILE:
					case UNLINKED_MOBILE:
						((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_red);
						break;
					case LINKED:
						((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_orange);
						break;
				}
				break;
			case VOICEMAIL:
				rootView.findViewById(R.id.voicemailLayout).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.rounded_corner_selected));
				switch (state)
				{
					case FIXED:
					case UNLINKED_FIXED:
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_blue);
						break;
					case MOBILE:
					case UNLINKED_MOBILE:
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_red);
						break;
					case LINKED:
						((ImageView) rootView.findViewById(R.id.voicemailmood)).setImageResource(R.drawable.mood_voicemail_orange);
						break;
				}
				break;
			case FORWARD:
				rootView.findViewById(R.id.forwardLayout).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.rounded_corner_selected));
				switch (state)
				{
					case FIXED:
					case UNLINKED_FIXED:
						((ImageView) rootView.findViewById(R.id.forwardmood)).setImageResource(R.drawable.mood_forward_blue);
						break;
					case MOBILE:
					case UNLINKED_MOBILE:
						((ImageView) rootView.findViewById(R.id.forwardmood)).setImageResource(R.drawable.mood_forward_red);
						break;
					case LINKED:
						((ImageView) rootView.findViewById(R.id.forwardmood)).setImageResource(R.drawable.mood_forward_orange);
						break;
				}
				break;
		}
	}

	/**
	 * Inflates the layout and header that fit the state and fills in the account numbers. The
	 * unlinked and linked states also hand the number headers to the activity and the link tile to
	 * this fragment. All four mood tiles always get this fragment as click and long-click
	 * listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		switch (state)
		{
			case FIXED:
				rootView = inflater.inflate(R.layout.mood_selector_fixed, null);
				inflater.inflate(R.layout.fixed_header, (FrameLayout) rootView.findViewById(R.id.frame_header), true);
				((TextView) rootView.findViewById(R.id.fixed_number)).setText(ContactPrefs.getAccountNumber(getActivity()));
				break;
			case MOBILE:
				rootView = inflater.inflate(R.layout.mood_selector_mobile, null);
				inflater.inflate(R.layout.mobile_header, (FrameLayout) rootView.findViewById(R.id.frame_header), true);
				((TextView) rootView.findViewById(R.id.mobile_number)).setText(BackupContactPrefs.getBackupAccountNumber(getActivity()));
				break;
			case UNLINKED_FIXED:
				rootView = inflater.inflate(R.layout.mood_selector_fixed, null);
				inflater.inflate(R.layout.fixed_unlinked_header, (FrameLayout) rootView.findViewById(R.id.frame_header), true);
				((TextView) rootView.findViewById(R.id.fixed_number)).setText(ContactPrefs.getAccountNumber(getActivity()));
				((TextView) rootView.findViewById(R.id.mobile_number))
						.setText(BackupContactPrefs.getBackupAccountNumber(getActivity()));
				rootView.findViewById(R.id.fixed_number_layout).setOnClickListener((View.OnClickListener) getActivity());
				rootView.findViewById(R.id.mobile_number_layout).setOnClickListener((View.OnClickListener) getActivity());
				rootView.findViewById(R.id.link_layout).setOnClickListener(this);
				break;
			case UNLINKED_MOBILE:
				rootView = inflater.inflate(R.layout.mood_selector_mobile, null);
				inflater.inflate(R.layout.mobile_unlinked_header, (FrameLayout) rootView.findViewById(R.id.frame_header), true);
				((TextView) rootView.findViewById(R.id.fixed_number)).setText(ContactPrefs.getAccountNumber(getActivity()));
				((TextView) rootView.findViewById(R.id.mobile_number))
						.setText(BackupContactPrefs.getBackupAccountNumber(getActivity()));
				rootView.findViewById(R.id.fixed_number_layout).setOnClickListener((View.OnClickListener) getActivity());
				rootView.findViewById(R.id.mobile_number_layout).setOnClickListener((View.OnClickListener) getActivity());
				rootView.findViewById(R.id.link_layout).setOnClickListener(this);
				break;
			case LINKED:
				rootView = inflater.inflate(R.layout.mood_selector_linked, null);
				inflater.inflate(R.layout.linked_header, (FrameLayout) rootView.findViewById(R.id.frame_header), true);
				((TextView) rootView.findViewById(R.id.fixed_number)).setText(ContactPrefs.getAccountNumber(getActivity()));
				((TextView) rootView.findViewById(R.id.mobile_number))
						.setText(BackupContactPrefs.getBackupAccountNumber(getActivity()));
				rootView.findViewById(R.id.fixed_number_layout).setOnClickListener((View.OnClickListener) getActivity());
				rootView.findViewById(R.id.mobile_number_layout).setOnClickListener((View.OnClickListener) getActivity());
				rootView.findViewById(R.id.link_layout).setOnClickListener(this);
				break;
		}
		if (rootView != null)
		{
			rootView.findViewById(R.id.fixedLayout).setOnClickListener(this);
			rootView.findViewById(R.id.fixedLayout).setOnLongClickListener(this);
			rootView.findViewById(R.id.mobileLayout).setOnClickListener(this);
			rootView.findViewById(R.id.mobileLayout).setOnLongClickListener(this);
			rootView.findViewById(R.id.voicemailLayout).setOnClickListener(this);
			rootView.findViewById(R.id.voicemailLayout).setOnLongClickListener(this);
			rootView.findViewById(R.id.forwardLayout).setOnClickListener(this);
			rootView.findViewById(R.id.forwardLayout).setOnLongClickListener(this);
			// The info bar is only found here, so showMessage and showBrandingLogo need
			// onCreateView to have run.
			infoBar = (InfoBarControl) rootView.findViewById(R.id.infoBar);
		}

		// Sets otherAccountForwardsHere before onResume, whose updateMoodViews call reads the flag
		// to pick white or dark icons.
		refreshMoodFromPrefs(getActivity());
		return rootView;
	}

	/**
	 * Works only in the unlinked states and keeps the two stored moods from pointing at each
	 * other. In UNLINKED_FIXED, a stored mobile mood of FIXED sets the flag, darkens the mobile
	 * tile and clears a stored fixed mood of MOBILE to NONE. Otherwise the flag is cleared and the
	 * mobile tile is highlighted or reset. UNLINKED_MOBILE mirrors this.
	 */
	public void refreshMoodFromPrefs(Context context)
	{
		if (isAdded())
		{
			switch (state)
			{
				case UNLINKED_FIXED:
					if (BackupContactPrefs.getBackupMood(context) == MoodEnum.FIXED)
					{
						// mobile forwards to fixed, so the mobile mood is shown as disabled
						otherAccountForwardsHere = true;
						((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_darkblue);
						rootView.findViewById(R.id.mobileLayout).setBackgroundDrawable(
								getResources().getDrawable(R.drawable.rounded_corner_unselected_blue));
						if (ContactPrefs.getMood(context) == MoodEnum.MOBILE)
						{
							ContactPrefs.setMood(context, MoodEnum.NONE);
						}
					}
					else
					{
						otherAccountForwardsHere = false;
						if (ContactPrefs.getMood(context) == MoodEnum.MOBILE)
						{
							highlightMood(MoodEnum.MOBILE);
						}
						else
						{
							((ImageView) rootView.findViewById(R.id.mobilemood)).setImageResource(R.drawable.mood_mobile_white);
							rootView.findViewById(R.id.mobileLayout).setBackgroundDrawable(
									getResources().getDrawable(R.drawable.rounded_corner_unselected_blue));
						}
					}
					break;
				case UNLINKED_MOBILE:
					if (ContactPrefs.getMood(context) == MoodEnum.MOBILE)
					{
						// fixed forwards to mobile, so the fixed mood is shown as disabled
						otherAccountForwardsHere = true;
						((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_darkred);
						rootView.findViewById(R.id.fixedLayout).setBackgroundDrawable(
								getResources().getDrawable(R.drawable.rounded_corner_unselected_red));
						if (BackupContactPrefs.getBackupMood(context) == MoodEnum.FIXED)
						{
							BackupContactPrefs.setBackupMood(context, MoodEnum.NONE);
						}
					}
					else
					{
						otherAccountForwardsHere = false;

						if (BackupContactPrefs.getBackupMood(context) == MoodEnum.FIXED)
						{
							highlightMood(MoodEnum.FIXED);
						}
						else
						{
							((ImageView) rootView.findViewById(R.id.fixedmood)).setImageResource(R.drawable.mood_fixed_white);
							rootView.findViewById(R.id.fixedLayout).setBackgroundDrawable(
									getResources().getDrawable(R.drawable.rounded_corner_unselected_red));
						}

					}
					break;
				// FIXED, MOBILE and LINKED never grey out a tile.
				default:
					otherAccountForwardsHere = false;
					break;
			}
		}
	}

	/**
	 * Must be called before the fragment first reaches onCreateView; later changes do not
	 * re-inflate the view.
	 */
	public void setState(ApplicationState state)
	{
		this.state = state;
	}

	/**
	 * Counts the error and records which account an auth error came from. A VERSION cause shows a
	 * blocking dialog. An AUTH cause clears that account's stored login and redirects after 1000
	 * ms. In every case, stored moods are then reset, and clicks are enabled again once every reply
	 * is in.
	 */
	@Override
	public void onError(ErrorResponseBO errorResponse)
	{
		if (isAdded())
		{
			errorCount++;
			// Only an auth error marks its account for finishAuthRetry.
			boolean authError = errorResponse.getCause().equals(ErrorType.AUTH.getName());
			// getStateForMood names the account the failed request went to; anything other than
			// FIXED counts as the mobile account.
			if (authError && errorResponse.getStateForMood() == ApplicationState.FIXED)
			{
				fixedAuthFailed = true;
			}
			else if (authError)
			{
				mobileAuthFailed = true;
			}
			if (errorResponse.getCause().equals(ErrorType.VERSION.getName()))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.login_error_version)).setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new CancelDialogListener(this));
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
			else
			{
				// In the single-account states an AUTH error clears that account's login and posts
				// a redirect after 1000 ms. The unlinked states first store the other account's
				// state, so that account is used from then on. CONNECTION and every other cause
				// only show a message.
				switch (state)
				{
					case FIXED:
						if (errorResponse.getCause().equals(ErrorType.AUTH.getName()))
						{
							showMessage(getString(R.string.authentication_error), MessageType.ERROR, true);
							ContactPrefs.clearPreferences(getActivity());
							new Handler().postDelayed(new LoginFallback(this), 1000);
						}
						else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName()))
						{
							showMessage(getString(R.string.connection_error), MessageType.ERROR, true);
						}
						else
						{
							showMessage(getString(R.string.login_error_server), MessageType.ERROR, true);
						}
						break;

					case MOBILE:
						if (errorResponse.getCause().equals(ErrorType.AUTH.getName()))
						{
							showMessage(getString(R.string.authentication_error), MessageType.ERROR, true);
							BackupContactPrefs.clearBackupPreferences(getActivity());
							new Handler().postDelayed(new LoginFlagRedirect(this), 1000);
						}
						else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName()))
						{
							showMessage(getString(R.string.connection_error), MessageType.ERROR, true);
						}
						else
						{
							showMessage(getString(R.string.login_error_server), MessageType.ERROR, true);
						}
						break;
					case UNLINKED_FIXED:
						if (errorResponse.getCause().equals(ErrorType.AUTH.getName()))
						{
							showMessage(getString(R.string.authentication_error_for_fixed), MessageType.ERROR, true);
							ContactPrefs.clearPreferences(getActivity());
							StateStore.setState(getActivity(), ApplicationState.MOBILE);
							new Handler().postDelayed(new MoodSelectorFlagRedirect(this), 1000);
						}
						else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName()))
						{
							showMessage(getString(R.string.connection_error), MessageType.ERROR, true);
						}
						else
						{
							showMessage(getString(R.string.login_error_server), MessageType.ERROR, true);
						}
						break;
					case UNLINKED_MOBILE:
						if (errorResponse.getCause().equals(ErrorType.AUTH.getName()))
						{
							showMessage(getString(R.string.authentication_error_for_mobile), MessageType.ERROR, true);
							BackupContactPrefs.clearBackupPreferences(getActivity());
							StateStore.setState(getActivity(), ApplicationState.FIXED);
							new Handler().postDelayed(new MoodSelectorRetry(this), 1000);
						}
						else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName()))
						{
							showMessage(getString(R.string.connection_error), MessageType.ERROR, true);
						}
						else
						{
							showMessage(getString(R.string.login_error_server), MessageType.ERROR, true);
						}
						break;
					case LINKED:
						// No message is shown here for AUTH; finishAuthRetry shows one once both
						// replies of the pair are in.
						if (errorResponse.getCause().equals(ErrorType.AUTH.getName()))
						{
							if (errorResponse.getStateForMood() == ApplicationState.FIXED)
							{
								ContactPrefs.clearPreferences(getActivity());
							}
							else
							{
								BackupContactPrefs.clearBackupPreferences(getActivity());
							}
							authErrorCount++;
						}
						else if (errorResponse.getCause().equals(ErrorType.CONNECTION.getName()))
						{
							showMessage(getString(R.string.connection_error), MessageType.ERROR, true);
						}
						else
						{
							showMessage(getString(R.string.login_error_server), MessageType.ERROR, true);
						}

						// Failed requests also count towards the two linked replies. Once an auth
						// error came, finishAuthRetry runs when this failure, of any cause, is the
						// last of the pair to arrive.
						if (authErrorCount > 0 && responseCount + errorCount == 2)
						{
							finishAuthRetry();
						}
						break;
				}
			}
			// Falls through per state, so a failure always leaves the moods blank and the next
			// click resends, once every reply of the request is in.
			resetMoods();
			// For a single-account request one error completes it; in LINKED this needs the other
			// reply too.
			if (responseCount + errorCount == expectedResponses)
			{
				enableClicks();
			}
		}
	}

	@Override
	public void onSuccess(SetMoodResponseBO moodResponse)
	{
		// Counted before the isAdded check, so the counters stay right even when the fragment is
		// no longer attached.
		responseCount++;
		// A linked request keeps clicks off until its second reply, as the counters reset per click.
		if (responseCount + errorCount == expectedResponses)
		{
			enableClicks();
		}
		MoodEnum moodInternal = moodResponse.getInternalMood();
		ApplicationState account = moodResponse.getStateForMood();

		if (isAdded())
		{
			updateMoodViews();

			if (moodInternal == MoodEnum.FORWARD)
			{
				// A FORWARD reply adds the first returned number to the list of saved forward
				// numbers.
				AppPrefs.addNumber(getActivity(), moodResponse.getMood().getNumbers().get(0));
			}

			switch (state)
			{
				case FIXED:
				case UNLINKED_FIXED:
					ContactPrefs.setMood(getActivity(), moodInternal);
					// In an unlinked state a reply for the other account can only come from
					// handleUnlinkedSelection or forwardToStoredNumbers, since clicks there always
					// target this account. Both stores and MoodPrefs are then given the mood and
					// openMoodSelector switches to linked mode.
					if (state == ApplicationState.UNLINKED_FIXED && account != ApplicationState.FIXED)
					{
						// Voicemail is only copied when the other account has voicemail.
						// Otherwise that account forwards back to this one instead.
						if (moodInternal != MoodEnum.VOICEMAIL)
						{
							BackupContactPrefs.setBackupMood(getActivity(), moodInternal);
						}
						else if (BackupContactPrefs.isBackupVoicemailEnabled(getActivity()))
						{
							BackupContactPrefs.setBackupMood(getActivity(), moodInternal);
						}
						else
						{
							BackupContactPrefs.setBackupMood(getActivity(), MoodEnum.FIXED);
						}

						MoodPrefs.setMood(getActivity(), moodInternal);

						// Both accounts get the same forward contact, so getCurrentMood in linked
						// mode and the status texts agree.
						if (moodInternal == MoodEnum.FORWARD)
						{
							NumberBO number = moodResponse.getMood().getNumbers().get(0);
							if (number != null)
							{
								ContactPrefs.saveForwardContact(getActivity(), number);
								BackupContactPrefs.saveBackupForwardContact(getActivity(), number);
							}
						}
						openMoodSelector();
					}
					enableClicks();
					break;
				case MOBILE:
				case UNLINKED_MOBILE:
					BackupContactPrefs.setBackupMood(getActivity(), moodInternal);
					if (state == ApplicationState.UNLINKED_MOBILE && account != ApplicationState.MOBILE)
					{
						if (moodInternal != MoodEnum.VOICEMAIL)
						{
							ContactPrefs.setMood(getActivity(), moodInternal);
						}
						else if (ContactPrefs.isVoicemailEnabled(getActivity()))
						{
							ContactPrefs.setMood(getActivity(), moodInternal);
						}
						else
						{
							ContactPrefs.setMood(getActivity(), MoodEnum.MOBILE);
						}
						MoodPrefs.setMood(getActivity(), moodInternal);

						if (moodInternal == MoodEnum.FORWARD)
						{
							NumberBO number = moodResponse.getMood().getNumbers().get(0);
							if (number != null)
							{
								ContactPrefs.saveForwardContact(getActivity(), number);
								BackupContactPrefs.saveBackupForwardContact(getActivity(), number);
							}
						}
						openMoodSelector();
					}
					enableClicks();
					break;
				case LINKED:
					// Each linked reply updates only the account it came from. A voicemail mood on
					// an account without voicemail is stored as forwarding to the other
					// account.
					if (moodInternal != MoodEnum.VOICEMAIL)
					{
						if (account == ApplicationState.FIXED)
						{
							ContactPrefs.setMood(getActivity(), moodInternal);
						}
						else if (account == ApplicationState.MOBILE)
						{
							BackupContactPrefs.setBackupMood(getActivity(), moodInternal);
						}
					}
					else
					{
						if (account == ApplicationState.FIXED)
						{
							if (ContactPrefs.isVoicemailEnabled(getActivity()))
							{
								ContactPrefs.setMood(getActivity(), moodInternal);
							}
							else
							{
								ContactPrefs.setMood(getActivity(), MoodEnum.MOBILE);
							}
						}
						else
						{
							if (BackupContactPrefs.isBackupVoicemailEnabled(getActivity()))
							{
								BackupContactPrefs.setBackupMood(getActivity(), moodInternal);
							}
							else
							{
								BackupContactPrefs.setBackupMood(getActivity(), MoodEnum.FIXED);
							}

						}
					}

					// Runs finishAuthRetry when this success is the last of the two linked
					// replies; onError covers the case where a failure comes last.
					if (responseCount + errorCount == 2)
					{
						finishAuthRetry();
					}
					break;
			}
			// Compares successes only, so in LINKED the status and highlight appear only when both
			// requests succeed; after a failure resetMoods leaves nothing to highlight.
			if (responseCount == expectedResponses)
			{
				showMoodStatus(moodInternal);
				highlightMood(moodInternal);
				enableClicks();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// The ordinal depends on the declaration order of ApplicationState, which must match
			// between saving and restoring.
			state = ApplicationState.values()[savedInstanceState.getInt(stateBundleKey)];
		}
		// Made here, before onCreateView, so showMessage has a timer from the first view on.
		timer = new Timer();
	}

	@Override
	public void onDestroy()
	{
		// Drops any pending hide task and stops the logo thread, both of which could touch views
		// after destruction.
		timer.cancel();
		if (logoThread != null)
		{
			logoThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saved as an ordinal and read back in onCreate; state must not be null here.
		outState.putInt(stateBundleKey, state.ordinal());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showBrandingLogo();

		// Recovers linked mode when the linked flag is set and both accounts exist but the stored
		// state is not LINKED, for example after the state was set to a single account.
		// openMoodSelector finishes the activity, yet the redraw below still runs on the current
		// views.
		if (StateStore.getState(getActivity()) != ApplicationState.LINKED
				&& AppPrefs.isLinkedMode(getActivity())
				&& AppPrefs.hasFixedAccount(getActivity())
				&& AppPrefs.hasMobileAccount(getActivity()))
		{
			openMoodSelector();
		}

		// Redraws from the stores: reset every tile, mark the stored mood and show its status
		// text.
		updateMoodViews();

		MoodEnum mood = getCurrentMood();
		highlightMood(mood);
		showMoodStatus(mood);
	}

	@Override
	public void onClick(View v)
	{
		// A request is pending; the click is dropped without any message.
		if (clicksDisabled)
		{
			return;
		}

		if (v.getId() == R.id.link_layout)
		{
			// Outside linked mode the link tile copies the mood across and links; in linked mode
			// it unlinks.
			if (StateStore.getState(getActivity()) != ApplicationState.LINKED)
			{
				handleUnlinkedSelection();
			}
			else
			{
				// On leaving linked mode the fixed account's mood is copied into MoodPrefs.
				MoodPrefs.setMood(getActivity(), ContactPrefs.getMood(getActivity()));
				// Here the stored state is LINKED, so the else branch runs: the state saved by
				// openMoodSelector is restored and the linked flag cleared before the selector
				// restarts.
				if (StateStore.getState(getActivity()) != ApplicationState.LINKED)
				{
					StateStore.setState(getActivity(), ApplicationState.LINKED);
				}
				else
				{
					StateStore.setState(getActivity(), StateStore.getPreviousState(getActivity()));
					AppPrefs.setLinkedMode(getActivity(), false);
				}
				Intent intent = new Intent(getActivity(), MoodSelectorActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
		else
		{
			MoodEnum mood = getMoodForView(v);
			selectedMood = mood;
			// Clicking the stored mood sends nothing and only shows its status. For example, in
			// FIXED with a stored VOICEMAIL, tapping voicemail repeats the voicemail text, while
			// tapping the fixed tile sends FIXED to the fixed account.
			if (mood != getCurrentMood())
			{
				expectedResponses = 1;
				responseCount = 0;
				errorCount = 0;

				disableClicks();
				switch (v.getId())
				{
					case R.id.fixedLayout:
						switch (state)
						{
							case FIXED:
							case UNLINKED_FIXED:
								new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.FIXED);
								showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
								// update mood instantly
								updateMoodViews();
								break;
							case MOBILE:
							case UNLINKED_MOBILE:
								// A mobile account may forward to fixed only if the fixed account
								// does not already forward here, and a fixed target must exist.
								if (!otherAccountForwardsHere)
								{
									// Refused only when there is no fixed account and the fixed
									// contact number is empty.
									if (!(AppPrefs.hasFixedAccount(getActivity())
											|| !BackupContactPrefs.getBackupFixedContact(getActivity()).getNumber().equals("")))
									{
										showMessage(getString(R.string.notify_fixed_number_not_set), MessageType.INFO, true);
										enableClicks();
									}
									else
									{
										new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.FIXED);
										showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
										// update mood instantly
										updateMoodViews();
									}
								}
								else
								{
									showMessage(getString(R.string.disabled_fixed_mood), MessageType.WARNING, true);
									enableClicks();
								}
								break;
							case LINKED:
								// Both accounts get the same mood, and expectedResponses of 2
								// keeps clicks off until both replies are in; authErrorCount
								// restarts so finishAuthRetry sees only this request.
								authErrorCount = 0;
								expectedResponses = 2;
								new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.FIXED);
								new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.FIXED);
								showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
								// update mood instantly
								updateMoodViews();
								break;
						}
						break;
					case R.id.mobileLayout:
						switch (state)
						{
							case FIXED:
							case UNLINKED_FIXED:
								// Mirror of the fixed-tile rule: refused while mobile forwards
								// here, and a mobile target must exist.
								if (!otherAccountForwardsHere)
								{
									// Refused only when there is no mobile account and the mobile
									// contact number is empty.
									if (!(AppPrefs.hasMobileAccount(getActivity())
											|| !ContactPrefs.getMobileContact(getActivity()).getNumber().equals("")))
									{
										showMessage(getString(R.string.notify_mobile_number_not_set), MessageType.INFO, true);
										enableClicks();
									}
									else
									{
										new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.MOBILE);

										showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
										// update mood instantly
										updateMoodViews();
									}
								}
								else
								{
									showMessage(getString(R.string.disabled_mobile_mood), MessageType.WARNING, true);
									enableClicks();
								}
								break;
							case MOBILE:
							case UNLINKED_MOBILE:
								new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.MOBILE);
								showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
								// update mood instantly
								updateMoodViews();
								break;
							case LINKED:
								authErrorCount = 0;
								expectedResponses = 2;
								new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.MOBILE);
								new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.MOBILE);
								showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
								// update mood instantly
								updateMoodViews();
								break;
						}
						break;
					case R.id.voicemailLayout:
						switch (state)
						{
							case FIXED:
							case UNLINKED_FIXED:
								if (ContactPrefs.isVoicemailEnabled(getActivity()))
								{
									new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.VOICEMAIL);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_no_voicemail), MessageType.WARNING, true);
									enableClicks();
								}
								break;
							case MOBILE:
							case UNLINKED_MOBILE:
								if (BackupContactPrefs.isBackupVoicemailEnabled(getActivity()))
								{
									new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.VOICEMAIL);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_no_voicemail), MessageType.WARNING, true);
									enableClicks();
								}
								break;
							case LINKED:
								// Linked voicemail is allowed when either account has
								// voicemail. The account without it falls back to forwarding
								// in onSuccess.
								if (BackupContactPrefs.isBackupVoicemailEnabled(getActivity()) ||
										ContactPrefs.isVoicemailEnabled(getActivity()))
								{
									authErrorCount = 0;
									expectedResponses = 2;
									new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.VOICEMAIL);
									new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.VOICEMAIL);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_no_voicemail), MessageType.WARNING, true);
									enableClicks();
								}
								break;
						}
						break;
					case R.id.forwardLayout:
						switch (state)
						{
							case FIXED:
								// In FIXED and MOBILE the task gets no contact; in the unlinked
								// states below the stored contact is passed in.
								if (!ContactPrefs.getForwardContact(getActivity()).getNumber().equals(""))
								{
									new SetMoodTask(getActivity(), ApplicationState.FIXED, this).execute(MoodEnum.FORWARD);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_forward_number_not_set), MessageType.INFO, true);
									enableClicks();
								}
								break;
							case MOBILE:
								if (!BackupContactPrefs.getBackupForwardContact(getActivity()).getNumber().equals(""))
								{
									new SetMoodTask(getActivity(), ApplicationState.MOBILE, this).execute(MoodEnum.FORWARD);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_forward_number_not_set), MessageType.INFO, true);
									enableClicks();
								}
								break;
							case UNLINKED_FIXED:
								NumberBO fixedForward = ContactPrefs.getForwardContact(getActivity());
								if (!fixedForward.getNumber().equals(""))
								{
									new SetMoodTask(getActivity(), ApplicationState.FIXED, this, fixedForward)
											.execute(MoodEnum.FORWARD);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_forward_number_not_set), MessageType.INFO, true);
									enableClicks();
								}
								break;
							case UNLINKED_MOBILE:
								NumberBO mobileForward = BackupContactPrefs.getBackupForwardContact(getActivity());
								if (!mobileForward.getNumber().equals(""))
								{
									new SetMoodTask(getActivity(), ApplicationState.MOBILE, this, mobileForward)
											.execute(MoodEnum.FORWARD);
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_forward_number_not_set), MessageType.INFO, true);
									enableClicks();
								}
								break;
							case LINKED:
								// A linked forward needs at least one saved number and sends the
								// first one to both accounts.
								ArrayList<NumberBO> numbers = AppPrefs.loadNumbers(getActivity());
								if (numbers.size() > 0)
								{
									new SetMoodTask(getActivity(), ApplicationState.FIXED, this, numbers.get(0))
											.execute(MoodEnum.FORWARD);
									new SetMoodTask(getActivity(), ApplicationState.MOBILE, this, numbers.get(0))
											.execute(MoodEnum.FORWARD);
									authErrorCount = 0;
									expectedResponses = 2;
									showMessage(getString(R.string.sendind_message), MessageType.NONE, false);
									// update mood instantly
									updateMoodViews();
								}
								else
								{
									showMessage(getString(R.string.notify_forward_number_not_set), MessageType.INFO, true);
									enableClicks();
								}
								break;
						}
						break;
				}
			}
			else
			{
				showMoodStatus(mood);
			}
		}
	}

	/**
	 * Fixed and mobile tiles open logout for the state's own account and mood settings for the
	 * other one; the voicemail tile only shows a warning; the forward tile opens forward settings
	 * with the state's name. Each screen change finishes the current activity. Returning true
	 * consumes the long press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		if (clicksDisabled)
		{
			// Consumed while a request is pending, so neither a click nor a screen change follows.
			return true;
		}
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.fixedLayout:
				switch (state)
				{
					case FIXED:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.FIXED.getName());
						break;
					case MOBILE:
						intent = new Intent(getActivity(), MoodSettingsActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.MOBILE.getName());
						break;
					case UNLINKED_FIXED:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.UNLINKED_FIXED.getName());
						break;
					case UNLINKED_MOBILE:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.UNLINKED_FIXED.getName());
						break;
					case LINKED:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.UNLINKED_FIXED.getName());
						intent.putExtra(colorStateExtra, ApplicationState.LINKED.getName());
						break;
				}
				if (intent != null)
				{
					startActivity(intent);
					getActivity().finish();
				}
				break;
			case R.id.mobileLayout:
				switch (state)
				{
					case FIXED:
						intent = new Intent(getActivity(), MoodSettingsActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.FIXED.getName());
						break;
					case MOBILE:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.MOBILE.getName());
						break;
					case UNLINKED_FIXED:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.UNLINKED_MOBILE.getName());
						break;
					case UNLINKED_MOBILE:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.UNLINKED_MOBILE.getName());
						break;
					case LINKED:
						intent = new Intent(getActivity(), LogoutActivity.class);
						intent.putExtra(applicationStateExtra, ApplicationState.UNLINKED_MOBILE.getName());
						intent.putExtra(colorStateExtra, ApplicationState.LINKED.getName());
						break;
				}
				if (intent != null)
				{
					startActivity(intent);
					getActivity().finish();
				}
				break;
			case R.id.voicemailLayout:
				showMessage(getString(R.string.notify_no_settings), MessageType.WARNING, true);

				break;
			case R.id.forwardLayout:
				Intent forwardSettingsIntent = new Intent(getActivity(), ForwardSettingsActivity.class);
				forwardSettingsIntent.putExtra(applicationStateExtra, state.getName());
				startActivity(forwardSettingsIntent);
				getActivity().finish();
				break;
		}

		return true;
	}

	/**
	 * Returns the state last set through setState or restored in onCreate.
	 */
	public ApplicationState getState()
	{
		return state;
	}
}
