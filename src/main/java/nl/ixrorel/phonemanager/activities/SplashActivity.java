/*
 * Startup screen that tries to log in with each stored line's credentials, then opens
 * MoodSelectorActivity if any login worked, or LoginActivity otherwise. onCreate resets the stored
 * state to NONE, counts the non-empty passwords as expected answers, starts one LoginTask per line
 * and posts SplashDelayTask after splashDelayMs. The login callbacks update the counters shared
 * with proceedIfReady, but call it only once delayElapsed is true, so no callback navigates before
 * then.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.mood.LoginCallback;
import nl.ixrorel.phonemanager.mood.LoginTask;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.StateStore;

public class SplashActivity extends Activity implements LoginCallback {

    /**
     * completedRequests counts answers, totalRequests expected answers, and successfulLogins
     * successes. proceedIfReady compares the first two.
     */
    int completedRequests = 0, totalRequests = 0, successfulLogins = 0;
    private final int splashDelayMs = 2000;
    /**
     * While this is false, callbacks record their result without navigating.
     */
    boolean delayElapsed = false;

    /**
     * Synchronized on this activity, so the counters are checked by one caller at a time. It acts
     * only when all answers are in. With no stored passwords totalRequests is 0, so any call goes
     * straight to LoginActivity.
     */
    final synchronized void proceedIfReady() {
        if (completedRequests == totalRequests) {
            if (successfulLogins > 0) {
                startActivity(new Intent(this, MoodSelectorActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onLoginError(ErrorResponseBO response, ApplicationState state) {
        // Unlike BaseActivity, any error cause clears the failing line's credentials, not only
        // AUTH.
        completedRequests++;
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
        if (delayElapsed) {
            proceedIfReady();
        }

    }

    @Override
    public void onLoginSuccess(LoginResponseBO loginData, ApplicationState state) {

        // Same state rule as in BaseActivity: the first success takes the response's active type,
        // because onCreate set NONE. A second success turns FIXED into UNLINKED_MOBILE and
        // anything else into UNLINKED_FIXED.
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

        completedRequests++;
        successfulLogins++;
        if (delayElapsed) {
            proceedIfReady();
        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        this.setContentView(R.layout.splash_layout);

        // Set before any task starts so that the first onLoginSuccess sees NONE.
        StateStore.setState(this, ApplicationState.NONE);
        // Both passwords are counted before either task starts, so totalRequests is final when the
        // first answer arrives.
        String fixedDevicePassword = ContactPrefs.getPassword(this);
        if (fixedDevicePassword != null && fixedDevicePassword.length() != 0) {
            totalRequests++;
        }

        String mobileDevicePassword = BackupContactPrefs
                .getBackupPassword(this);
        if (mobileDevicePassword != null && mobileDevicePassword.length() != 0) {
            totalRequests++;
        }

        // try fixed login
        if (fixedDevicePassword != null && fixedDevicePassword.length() != 0) {
            LoginTask getLogin = new LoginTask(
                    ContactPrefs.getAccountNumber(this), fixedDevicePassword,
                    true, this, this, ApplicationState.FIXED);
            getLogin.execute();
        }

        // try mobile login
        if (mobileDevicePassword != null && mobileDevicePassword.length() != 0) {
            LoginTask getLogin = new LoginTask(
                    BackupContactPrefs.getBackupAccountNumber(this),
                    mobileDevicePassword, true, this, this,
                    ApplicationState.MOBILE);
            getLogin.execute();
        }

        new Handler().postDelayed(new SplashDelayTask(this), splashDelayMs);

    }

}
