/*
 * Phone-book screen where tapping a valid contact asks the server to forward calls to that number
 * on the line or lines that the current state selects. getBaseLayout reads the state from the
 * launching intent and picks the colour. onCreate sets up the list, a Timer and the branding
 * header, then starts a LoadContactsTask. sendNumber starts one SetMoodTask per line and sets how
 * many answers to wait for; onSuccess counts them, and onError turns each failure cause and state
 * into a message, cleared credentials and, for AUTH, a delayed redirect. Three seconds after each
 * info-bar message, the branding header is shown again.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ContactEntry;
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
import nl.ixrorel.phonemanager.utils.IndexableListView;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;
import nl.ixrorel.phonemanager.utils.StateStore;

public class SearchPhoneBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MoodCallback {

    /**
     * onItemClick indexes this with the tapped position, so its order must match the rows of the
     * list.
     */
    ArrayList<ContactEntry> contacts;
    /**
     * Set in getBaseLayout from the intent extra. It chooses which lines sendNumber targets and
     * which branch onError takes, and BrandingClickListener reads it.
     */
    ApplicationState state;
    /**
     * The pending header refresh. showMessage cancels it before scheduling a new one, so only the
     * latest message's timer fires.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;

    /**
     * Bookkeeping for one send: expectedResponses is 1 or 2 depending on state, receivedResponses
     * counts successes, and authFailures counts AUTH errors in LINKED state. authFailures is reset
     * on each tap.
     */
    private int expectedResponses = 0, receivedResponses = 0, authFailures = 0;

    /**
     * FIXED and UNLINKED_FIXED send on the fixed line only, MOBILE and UNLINKED_MOBILE on the
     * mobile line only, and LINKED on both. Any other state sends nothing. For example, LINKED
     * expects 2 answers, so onSuccess waits for the second.
     */
    private void sendNumber(NumberBO numberBO) {
        if (state == ApplicationState.FIXED || state == ApplicationState.UNLINKED_FIXED) {
            expectedResponses = 1;
            receivedResponses = 0;
            new SetMoodTask(this, ApplicationState.FIXED, this, numberBO)
                    .execute(MoodEnum.FORWARD);
        } else if (state == ApplicationState.MOBILE || state == ApplicationState.UNLINKED_MOBILE) {
            expectedResponses = 1;
            receivedResponses = 0;
            new SetMoodTask(this, ApplicationState.MOBILE, this, numberBO)
                    .execute(MoodEnum.FORWARD);
        } else if (state == ApplicationState.LINKED) {
            expectedResponses = 2;
            receivedResponses = 0;
            new SetMoodTask(this, ApplicationState.FIXED, this, numberBO)
                    .execute(MoodEnum.FORWARD);
            new SetMoodTask(this, ApplicationState.MOBILE, this, numberBO)
                    .execute(MoodEnum.FORWARD);
        }
    }

    /**
     * Inflates a new logo view on each call, adds it to the info bar and flips to it with
     * showNext. The image is looked up by the logo name stored in preferences, and tapping it
     * opens the branding screen.
     */
    final void addBrandingHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.branding_logo_layout, null);
        ImageView brandingLogo = (ImageView) layout.findViewById(R.id.logoImg);
        brandingLogo.setImageBitmap(LogoImages.getLogo(this,
                PrefStrings.getLogoName(this)));
        brandingLogo.setOnClickListener(new BrandingClickListener(this));
        infoBar.addView(layout);
        infoBar.showNext();
    }

    /**
     * Shows the message at once and schedules a HandlerTimerTask for 3000 ms later to restore the
     * header. A second message within those 3 s cancels the first timer, so the header returns 3 s
     * after the latest message.
     */
    public void showMessage(String message, MessageType type) {
        MessageBO msg = new MessageBO(this, type, message);
        infoBar.showMessage(msg);

        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // A Handler created here is tied to the calling thread, so the header refresh is posted
        // back to that thread instead of running on the Timer thread.
        Handler refreshHandler = new Handler();
        refreshTask = new HandlerTimerTask(this, refreshHandler);
        refreshTimer.schedule(refreshTask,
                3000L);
    }

    @Override
    public void onError(ErrorResponseBO error) {
        // A version mismatch is handled the same way in every state.
        // setCanceledOnTouchOutside(true) on the created dialog lets a touch outside cancel it,
        // despite setCancelable(false) on the builder.
        if (error.getCause().equals(ErrorType.VERSION.getName())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.login_error_version))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok),
                            new RetryDialogListener(this));

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } else {
            // Every other cause is split into AUTH, CONNECTION and anything else. Only AUTH clears
            // stored credentials and posts a redirect, which runs 1000 ms later, after the message
            // has appeared.
            switch (state) {
                case FIXED:
                    // Not Authorized error
                    if (error.getCause().equals(ErrorType.AUTH.getName())) {
                        showMessage(
                                getString(R.string.authentication_error),
                                MessageType.ERROR);

                        // In FIXED state the fixed line is the only one in use, so an AUTH error
                        // sends the user to sign in again.
                        ContactPrefs.clearPreferences(this);
                        new Handler().postDelayed(
                                new SearchLoginRedirect(this),
                                1000L);
                    }
                    // Connection Error
                    else if (error.getCause().equals(
                            ErrorType.CONNECTION.getName())) {

                        showMessage(
                                getString(R.string.connection_error),
                                MessageType.ERROR);
                    } else {
                        showMessage(
                                getString(R.string.login_error_server),
                                MessageType.ERROR);
                    }

                    break;

                case MOBILE:
                    // Not Authorized error
                    if (error.getCause().equals(ErrorType.AUTH.getName())) {
                        showMessage(
                                getString(R.string.authentication_error),
                                MessageType.ERROR);

                        // Same as the FIXED case, but for the mobile line and its backup
                        // credentials.
                        BackupContactPrefs.clearBackupPreferences(this);
                        new Handler().postDelayed(
                                new SearchLoginRedirectAlt(
                                        this),
                                1000L);
                    }
                    // Connection Error
                    else if (error.getCause().equals(
                            ErrorType.CONNECTION.getName())) {

                        showMessage(
                                getString(R.string.connection_error),
                                MessageType.ERROR);
                    } else {
                        showMessage(
                                getString(R.string.login_error_server),
                                MessageType.ERROR);
                    }

                    break;

                case UNLINKED_FIXED:
                    // Not Authorized error
                    if (error.getCause().equals(ErrorType.AUTH.getName())) {
                        showMessage(
                                getString(R.string.authentication_error_for_fixed),
                                MessageType.ERROR);

                        // Only the fixed line failed, so the stored state becomes MOBILE, the line
                        // that still has credentials.
                        ContactPrefs.clearPreferences(this);

                        StateStore.setState(this,
                                ApplicationState.MOBILE);
                        new Handler()
                                .postDelayed(
                                        new UnlinkedFixedAuthRedirect(
                                                this),
                                        1000L);
                    }
                    // Connection Error
                    else if (error.getCause().equals(
                            ErrorType.CONNECTION.getName())) {

                        showMessage(
                                getString(R.string.connection_error),
                                MessageType.ERROR);
                    } else {
                        showMessage(
                                getString(R.string.login_error_server),
                                MessageType.ERROR);
                    }

                    break;

                case UNLINKED_MOBILE:

                    // Not Authorized error
                    if (error.getCause().equals(ErrorType.AUTH.getName())) {
                        showMessage(getString(R.string.authentication_error_for_mobile),
                                MessageType.ERROR);

                        // Mirror of UNLINKED_FIXED: the mobile credentials are cleared and the
                        // stored state becomes FIXED. It posts the same UnlinkedFixedAuthRedirect
                        // runnable as the fixed case.
                        BackupContactPrefs.clearBackupPreferences(this);

                        StateStore.setState(this, ApplicationState.FIXED);
                        new Handler().postDelayed(new UnlinkedFixedAuthRedirect(this),
                                1000L);
                    }
                    // Connection Error
                    else if (error.getCause().equals(
                            ErrorType.CONNECTION.getName())) {

                        showMessage(
                                getString(R.string.connection_error),
                                MessageType.ERROR);
                    } else {
                        showMessage(
                                getString(R.string.login_error_server),
                                MessageType.ERROR);
                    }

                    break;

                case LINKED:
                    // Not Authorized error
                    if (error.getCause().equals(ErrorType.AUTH.getName())) {

                        // Each AUTH error clears only the line named by getStateForMood, and any
                        // value other than FIXED is treated as mobile. Example: the fixed line
                        // fails (authFailures 1, nothing shown), then the mobile line fails (2),
                        // so the counter resets, the error shows and LoginActivity opens after
                        // 1000 ms.
                        if (error.getStateForMood() == ApplicationState.FIXED) {
                            ContactPrefs.clearPreferences(this);
                            authFailures++;
                        } else {
                            BackupContactPrefs.clearBackupPreferences(this);
                            authFailures++;
                        }

                        if (authFailures >= 2) {
                            authFailures = 0;
                            showMessage(
                                    getString(R.string.authentication_error),
                                    MessageType.ERROR);

                            new Handler().postDelayed(new SearchLoginRedirect(this), 1000L);
                        }
                    }
                    // Connection Error
                    else if (error.getCause().equals(
                            ErrorType.CONNECTION.getName())) {

                        showMessage(
                                getString(R.string.connection_error),
                                MessageType.ERROR);
                    } else {
                        showMessage(
                                getString(R.string.login_error_server),
                                MessageType.ERROR);
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(SetMoodResponseBO moodresp) {
        // Only the answer that completes the expected count is applied, and only its response goes
        // to AppPrefs. In LINKED state the first success gives 1 of 2 and does nothing; the second
        // applies and, if applyMoodResponse returns true, opens MoodSelectorActivity.
        receivedResponses++;
        if (expectedResponses == receivedResponses) {
            receivedResponses = 0;
            if (AppPrefs.applyMoodResponse(this, moodresp)) {
                Intent intent = new Intent(this, MoodSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public int getContentLayout() {
        // Inflated into the base layout's frame container by BaseActivity.onCreate.
        return R.layout.phonebook;
    }

    @Override
    public int getHeaderLayout() {
        return R.layout.phonebook_header;
    }

    /**
     * Besides choosing the colour, this reads state from the launching intent.
     * BaseActivity.onCreate calls it before this class's onCreate body runs, so state is set by
     * then. The intent must carry applicationStateExtra. Fixed and unknown states use blue,
     * mobile states red, LINKED orange.
     */
    @Override
    public int getBaseLayout() {
        int layoutId = R.layout.base_blue_layout;
        state = ApplicationState.fromName(getIntent().getExtras()
                .getString(MoodSelectorFragment.applicationStateExtra));
        switch (state) {
            case MOBILE:
            case UNLINKED_MOBILE:
                layoutId = R.layout.base_red_layout;
                break;
            case LINKED:
                layoutId = R.layout.base_orange_layout;
                break;
            default:
                break;

        }
        return layoutId;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled: it opens ForwardSettingsActivity with the current state
        // name and finishes this screen. Other ids do nothing.
        switch (v.getId()) {
            case R.id.backbutton:
                Intent intent = new Intent(this, ForwardSettingsActivity.class);
                intent.putExtra(MoodSelectorFragment.applicationStateExtra, state.getName());
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the layouts and binds infoBar, which addBrandingHeader needs. It
        // also sets state, through getBaseLayout.
        super.onCreate(savedInstanceState);

        IndexableListView listView = (IndexableListView) findViewById(R.id.listView);
        findViewById(R.id.backbutton).setOnClickListener(this);
        listView.setFastScrollEnabled(true);

        // The Timer must exist before the first showMessage call, which schedules on it.
        refreshTimer = new Timer();
        addBrandingHeader();
        new LoadContactsTask(this)
                .execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index,
                            long id) {
        // Entries that failed the pattern check are ignored without any message.
        if (contacts.get(index).getHasPassedRegEx()) {
            showMessage(getString(R.string.sending), MessageType.NONE);

            ContactEntry contactEntry = contacts.get(index);
            NumberBO bo = new NumberBO(contactEntry.getNumber(),
                    contactEntry.getName(), contactEntry.getNumber());
            // Each tap starts a fresh count of LINKED AUTH failures.
            authFailures = 0;
            sendNumber(bo);
        }

    }

}
