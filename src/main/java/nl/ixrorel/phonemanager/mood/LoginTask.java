package nl.ixrorel.phonemanager.mood;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.ixrorel.phonemanager.PhoneManagerApplication;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.LoginRequestBO;
import nl.ixrorel.phonemanager.dtos.LoginRequestEncBO;
import nl.ixrorel.phonemanager.dtos.LoginResponseBO;
import nl.ixrorel.phonemanager.utils.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a login request and reports the result to a LoginCallback.
 */
public class LoginTask extends AsyncTask {
	/** The callback should be called when finished. */
	private LoginCallback callback;

	/** Provide application context. */
	private Context context;

	/** Error response of the login request, null when none. */
	private ErrorResponseBO error;

	/** The password sent in the login request. */
	private String password;

	/** The state passed back to the callback. */
	private ApplicationState state;

	/** Whether the login request is sent in its encrypted form. */
	private boolean encrypted;

	/** Store the username that will form the base for the login request. */
	private String userName;

	static {
		// This runs once when the class loads, before any task is created.
		IoUtils.init();
	}

	/**
	 * @param username
	 *            the username provided. 
	 * @param password
	 *            the password.
	 * @param encrypted
	 *            whether the encrypted login request is sent.
	 * @param calledActivityCallback
	 * 			  receives the result of the login.
	 * @param context
	 *            Provide application context.
	 * @param state
	 * 			  state passed back to the callback.  
	 */
	public LoginTask(final String username, final String password, final boolean encrypted, final LoginCallback calledActivityCallback,
	        final Context context, final ApplicationState state) {
		this.userName = username;
        this.password = password;
		this.encrypted = encrypted;
		this.callback = calledActivityCallback;
		this.context = context;
		this.state = state;
		// A null error means the login succeeded; onLoginResult decides which callback runs from
		// this alone.
		error = null;
	}

	/**
	 * Called by the background task that requests a log in.
	 * 
	 * @param voids
	 *            not applicable.
	 * @return the parsed login response, an empty one when the login failed.
	 */
	protected LoginResponseBO requestLogin(final Void... voids) {
		// This empty response is returned on every failure, so callers must test error and not the
		// result.
		LoginResponseBO result = new LoginResponseBO();
		try {
			URL url = new URL(IoUtils.url("https://server.example/comm/login"));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setDoOutput(true);
			// The connect is bounded at 60000 ms, which is one minute. No read timeout is set
			// here.
			urlConnection.setConnectTimeout(60000);

			// The body has to be written before getInputStream, because reading the response sends
			// the request.
			OutputStream os = urlConnection.getOutputStream();
			ObjectMapper mapper = new ObjectMapper();
			if (encrypted) {
				// The encrypted flag selects the request type. The same mapper later parses the
				// reply.
				mapper.writeValue(os, new LoginRequestEncBO(3, userName, password));
			} else {
				mapper.writeValue(os, new LoginRequestBO(3, userName, password));
			}
			// Failures while flushing or closing are ignored, so the response is still read.
			try {
				os.flush();
				os.close();
			} catch (Throwable e) {
				// Fall through
			}

			// Read the response body
			String response = IoUtils.readStream(urlConnection.getInputStream());
			// The body may hold credentials, so only log its size
			Log.d("Login response", "length " + (response == null ? 0 : response.length()));

			// A null or empty body is reported as a SERVER error and leaves the result empty.
			if ((response == null) || (response.length() == 0)) {
				error = new ErrorResponseBO();
				error.setCause(ErrorType.SERVER.getName());
			} else {
				// Check whether successful
				JSONObject json = new JSONObject(response);
				// getBoolean throws JSONException when "success" is missing or not a boolean. That
				// case is reported as a connection error.
				if (json.getBoolean("success")) {
					result = mapper.readValue(response, LoginResponseBO.class);
				} else {
					error = mapper.readValue(response, ErrorResponseBO.class);
				}
			}
		} catch (MalformedURLException urlex) {
		    Log.e("Logintask", urlex.getMessage(), urlex);
			error = new ErrorResponseBO();
			// Reported as a connection error
			error.setCause(ErrorType.CONNECTION.getName());
		} catch (IOException ioex) {
		    Log.e("Logintask", ioex.getMessage(), ioex);
			error = new ErrorResponseBO();
			// Reported as a connection error
			error.setCause(ErrorType.CONNECTION.getName());
		} catch (JSONException jsonex) {
		    Log.e("Logintask", jsonex.getMessage(), jsonex);
			error = new ErrorResponseBO();
			// Reported as a connection error
			error.setCause(ErrorType.CONNECTION.getName());
		}

		return result;
	}

	/**
	 * This method is called in the ui thread with the result of the
	 * background task. Processes the result of the login using the provided
	 * login callback.
	 * 
	 * @param response
	 *            the parsed response, an empty one when the login failed
	 */
	protected void onLoginResult(final LoginResponseBO response) {
     // remember the time
        ((PhoneManagerApplication) context.getApplicationContext()).setLastTime(System.currentTimeMillis());
		// The time is stamped for failures too. This runs on the UI thread after the background
		// work, so the error set there is visible here.
		if (error == null) {
			callback.onLoginSuccess(response, state);
		} else {
			callback.onLoginError(error, state);
		}
	}

	@Override
	protected Object doInBackground(final Object... voids) {
		// requestLogin ignores the argument, so none is passed on.
		return requestLogin();
	}

	@Override
    protected void onPostExecute(final Object result) {
        onLoginResult((LoginResponseBO) result);
	}
}
