/*
 * Base screen that builds each page from three subclass-chosen layouts and logs in again when the
 * app returns after too long in the background. onPause starts the application timer. onResume
 * compares the elapsed time with the application's timeout and, if it is exceeded, shows a
 * progress dialog, counts one login per stored password and starts a LoginTask for each. Every
 * login callback updates the shared counters and calls finishSyncIfDone, which picks the next
 * screen once all answers are in and then resets the counters.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import nl.ixrorel.phonemanager.PhoneManagerApplication;
import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.InfoBarControl;
import nl.ixrorel.phonemanager.utils.StateStore;

public abstract class BaseActivity extends FragmentActivity implements
        LoginCallback {

    /**
     * Created only in onResume's relogin path, and finishSyncIfDone dismisses it, so it must exist
     * before a login callback reaches that method.
     */
    private ProgressDialog progressDialog;
    /**
     * Counters for one relogin round: totalRequests is the number of logins started,
     * completedRequests the answers received, and successfulLogins the successes among them.
     */
    private int completedRequests = 0, totalRequests = 0, successfulLogins = 0;
    protected InfoBarControl infoBar;

    /**
     * Acts only when every answer is in. No success goes to LoginActivity, and some but not all
     * (for example 1 of 2) goes to MoodSelectorActivity. If every login worked, the current screen
     * stays. The counters are reset so the next round starts from zero.
     */
    private void finishSyncIfDone() {
        if (completedRequests == totalRequests) {
            progressDialog.dismiss();
            if (successfulLogins == 0) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (successfulLogins < totalRequests) {
                // We logged in but at least one phone is unlinked.
                Intent intent = new Intent(this, MoodSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            completedRequests = 0;
            totalRequests = 0;
            successfulLogins = 0;
        }
    }

    @Override
    public void onLoginError(ErrorResponseBO response, ApplicationState state) {
        // Counted before the cause check so that a failed answer also moves the round towards
        // completion.
        completedRequests++;
        // Not Authorized error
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
        finishSyncIfDone();
    }

    @Override
    public void onLoginSuccess(LoginResponseBO loginData, ApplicationState state) {
        // The first success sees NONE, because onResume sets NONE before starting the tasks, and
        // takes its state from the response's active type. A second success finds that state
        // already stored: FIXED becomes UNLINKED_MOBILE and anything else becomes UNLINKED_FIXED.
        ApplicationState s = StateStore.getState(this);
        if (s == ApplicationState.NONE) {
            StateStore.setState(this, ApplicationState.fromName(loginData
                    .getData().getActive().getType()));
        } else {
            if (s == ApplicationState.FIXED) {
                StateStore.setState(this, ApplicationState.UNLINKED_MOBILE);
            } else {
                StateStore.setState(this, ApplicationState.UNLINKED_FIXED);
            }
        }
        AppPrefs.applyLogin(this, loginData);

        successfulLogins++;
        completedRequests++;
        finishSyncIfDone();
    }

    public abstract int getContentLayout();

    public abstract int getHeaderLayout();

    /**
     * Used first in onCreate and must contain frame_header, frame and infoBar. A subclass may read
     * its intent here, because this runs before that subclass's own onCreate body.
     */
    public abstract int getBaseLayout();

    /**
     * Starts the home screen instead of calling super, so this activity is not finished.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // base layout
        this.setContentView(getBaseLayout());

        FrameLayout header = (FrameLayout) this.findViewById(R.id.frame_header);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getHeaderLayout(), header, true);

        FrameLayout pageReplacer = (FrameLayout) this.findViewById(R.id.frame);
        inflater.inflate(getContentLayout(), pageReplacer, true);

        infoBar = (InfoBarControl) this.findViewById(R.id.infoBar);

    }

    @Override
    public void onPause() {
        super.onPause();
        ((PhoneManagerApplication) getApplication()).startTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PhoneManagerApplication application = (PhoneManagerApplication) getApplication();
        // LoginActivity is left out because it is where the user signs in. Times are in
        // milliseconds: with a timeout of 60000 and a last time 90000 ms ago, a relogin starts.
        if (application.ready && !(this instanceof LoginActivity)
                && System.currentTimeMillis() - application.getLastTime() > application
                .getTimeout()) {
            // The app has been in background too long:
            // Relogin
            completedRequests = 0;
            totalRequests = 0;
            successfulLogins = 0;
            application.setLastTime(-1L);
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.sendind_message));
            // Both passwords are counted before either task starts, so an early answer cannot find
            // completedRequests equal to a totalRequests that is still too small.
            String fixedDevicePassword = ContactPrefs
                    .getPassword(this);
            if (fixedDevicePassword != null
                    && fixedDevicePassword.length() != 0) {
                totalRequests++;
            }

            String mobileDevicePassword = BackupContactPrefs
                    .getBackupPassword(this);
            if (mobileDevicePassword != null
                    && mobileDevicePassword.length() != 0) {
                totalRequests++;
            }
            // With no stored password no login starts, so the dialog is closed and the user
            // signs in.
            if (totalRequests == 0) {
                finishSyncIfDone();
            }

            // Set before the tasks start so that onLoginSuccess can tell the round's first success
            // from the second.
            StateStore.setState(this, ApplicationState.NONE);
            // try fixed login
            if (fixedDevicePassword != null
                    && fixedDevicePassword.length() != 0) {
                LoginTask getLogin = new LoginTask(
                        ContactPrefs.getAccountNumber(this),
                        fixedDevicePassword, true, this, this,
                        ApplicationState.FIXED);
                getLogin.execute();
            }

            // try mobile login
            if (mobileDevicePassword != null
                    && mobileDevicePassword.length() != 0) {
                LoginTask getLogin = new LoginTask(
                        BackupContactPrefs.getBackupAccountNumber(this),
                        mobileDevicePassword, true, this, this,
                        ApplicationState.MOBILE);
                getLogin.execute();
            }
        }
        // Runs on every resume, whether or not a relogin started.
        application.stopTimer();
    }

}
