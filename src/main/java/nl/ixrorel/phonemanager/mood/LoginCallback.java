package nl.ixrorel.phonemanager.mood;

import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;

/**
 * Callback interface that the activity that makes the log in request should implement.
 */
public interface LoginCallback {

	/**
	 * Called after a successful login.
	 * 
	 * @param response
	 *            the parsed login response.
	 * @param state
	 *            the state given to the login task.
	 */
	void onLoginSuccess(LoginResponseBO response, ApplicationState state);

	/**
	 * Called when the login failed.
	 * 
	 * @param error
	 *            the error response.
     * @param state
     *            the state given to the login task.
	 */
	void onLoginError(ErrorResponseBO error, ApplicationState state);
}
