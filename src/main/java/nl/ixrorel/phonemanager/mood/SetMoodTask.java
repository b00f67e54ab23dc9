/*
 * Sends a mood change for the fixed or the mobile account to the server in the background and
 * reports the outcome to a MoodCallback. doInBackground converts its arguments and calls sendMood.
 * sendMood builds the request from stored preferences, posts it as JSON, and parses the reply into
 * either a response or an error. The error field is written on the worker thread and read by
 * deliverResult from onPostExecute, which AsyncTask runs only after the background work ends.
 */
package nl.ixrorel.phonemanager.mood;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import nl.ixrorel.phonemanager.PhoneManagerApplication;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.ErrorType;
import nl.ixrorel.phonemanager.dtos.MoodBO;
import nl.ixrorel.phonemanager.dtos.MoodEnum;
import nl.ixrorel.phonemanager.dtos.MoodNameEnum;
import nl.ixrorel.phonemanager.dtos.MoodTypeEnum;
import nl.ixrorel.phonemanager.dtos.NumberBO;
import nl.ixrorel.phonemanager.dtos.SetMoodRequestBO;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;
import nl.ixrorel.phonemanager.utils.AppPrefs;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMoodTask extends AsyncTask {

	private MoodCallback callback;
	private Context context;
	/**
	 * Set by sendMood only on failure; null at deliverResult means success.
	 */
	private ErrorResponseBO error = null;
	/**
	 * Optional explicit forward target; when null, FORWARD uses the stored forward contact for the
	 * current state.
	 */
	private NumberBO number = null;

	/**
	 * Taken from the first argument so deliverResult can tag the response with it.
	 */
	private MoodEnum selectedMood;
	private ApplicationState state = ApplicationState.FIXED;

	/**
	 * The number stays null here, so a FORWARD mood always takes the stored forward contact.
	 */
	public SetMoodTask(Context context, ApplicationState state, MoodCallback callback) {
		super();

		this.context = context;
		this.state = state;
		this.callback = callback;
	}

	/**
	 * A non-null number replaces the stored forward contact as the target of a FORWARD mood in
	 * either state.
	 */
	public SetMoodTask(Context context, ApplicationState state, MoodCallback callback, NumberBO number) {
		super();

		this.context = context;
		this.state = state;
		this.callback = callback;
		this.number = number;
	}
	
	/**
	 * Builds and posts a request for the first mood passed and ignores any further ones. On
	 * failure it returns the blank response and leaves an ErrorResponseBO in error. With no mood
	 * at all, the request still goes out with no login and an empty mood.
	 */
	protected SetMoodResponseBO sendMood(MoodEnum... moodEnums) {
		SetMoodRequestBO request = new SetMoodRequestBO();
		SetMoodResponseBO response = new SetMoodResponseBO();

		MoodBO newMood = new MoodBO();
		
		if (moodEnums.length > 0) {
			MoodEnum moodEnum = moodEnums[0];
			selectedMood = moodEnum;

			request.setVer(3);
	
			// In the fixed state, FIXED is the STANDARD mood, while MOBILE and FORWARD become
			// forward moods carrying one target number.
			if (state == ApplicationState.FIXED) {
				request.setLogin(ContactPrefs.getAccountNumber(context));
				request.setPassEnc(ContactPrefs.getPassword(context));
	
				switch (moodEnum) {
					case FIXED:
						newMood.setType(MoodTypeEnum.STANDARD.getName());
						newMood.setName(MoodNameEnum.FIXED.getName());
						break;
					
					case MOBILE:
						newMood.setType(MoodTypeEnum.FORWARD.getName());
						newMood.setName(MoodNameEnum.MOBILE.getName());
						// Declared inside this case, but the VOICEMAIL case below reuses it,
						// because a switch body is one scope.
						NumberBO primaryNumber = new NumberBO();
						// check of er een mobielnummer ingesteld is voor gebruik in fixed-mobiel stand. Zo niet, standaard primaire nummer ophalen
						if (AppPrefs.hasMobileAccount(context)) {
							primaryNumber.setNumber(BackupContactPrefs.getBackupAccountNumber(context));
							primaryNumber.setName(BackupContactPrefs.getBackupName(context));
						} else {
							primaryNumber = ContactPrefs.getMobileContact(context);
						}
						newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(primaryNumber)));
						break;
						
					case FORWARD:
						newMood.setType(MoodTypeEnum.FORWARD.getName());
						newMood.setName(MoodNameEnum.FORWARD.getName());
						// The local number shadows the field, which is why the explicit choice is
						// read as this.number.
						if (this.number == null) {
							NumberBO number = ContactPrefs.getForwardContact(context);
							newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(number)));
						} else {
							newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(this.number)));
						}
						break;
						
					case VOICEMAIL:
						// With voicemail off, VOICEMAIL sends the same forward-to-mobile mood
						// as the MOBILE case. That branch must be kept in step with it.
						if (ContactPrefs.isVoicemailEnabled(context)) {
							newMood.setType(MoodTypeEnum.VOICEMAIL.getName());
							newMood.setName(MoodNameEnum.VOICEMAIL.getName());
						} else {
							// Example: with voicemail off and a mobile account present, this sends
							// type FORWARD, name MOBILE and the backup account's number and name.
							newMood.setType(MoodTypeEnum.FORWARD.getName());
							newMood.setName(MoodNameEnum.MOBILE.getName());
							primaryNumber = new NumberBO();
							if (AppPrefs.hasMobileAccount(context)) {
								primaryNumber.setNumber(BackupContactPrefs.getBackupAccountNumber(context));
								primaryNumber.setName(BackupContactPrefs.getBackupName(context));
							} else {
								primaryNumber = ContactPrefs.getMobileContact(context);
							}
							newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(primaryNumber)));
						}
						break;
						
					// NONE lands here and leaves the mood with no type, name or numbers.
					default:
						break;
				}
	
			} else if (state == ApplicationState.MOBILE) { // mobile account
				// The mobile state signs in with the backup account instead; here MOBILE is the
				// STANDARD mood and FIXED forwards to the fixed number.
				request.setLogin(BackupContactPrefs.getBackupAccountNumber(context));
				request.setPassEnc(BackupContactPrefs.getBackupPassword(context));
	
				switch (moodEnum) {
					case FIXED:
						newMood.setType(MoodTypeEnum.FORWARD.getName());
						newMood.setName(MoodNameEnum.FIXED.getName());
						NumberBO primaryNumber = new NumberBO();
						if (AppPrefs.hasFixedAccount(context)) {
							primaryNumber.setNumber(ContactPrefs.getAccountNumber(context));
							primaryNumber.setName(ContactPrefs.getName(context));
						} else {
							primaryNumber = BackupContactPrefs.getBackupFixedContact(context);
						}
						newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(primaryNumber)));
						break;
						
					case MOBILE:
						newMood.setType(MoodTypeEnum.STANDARD.getName());
						newMood.setName(MoodNameEnum.MOBILE.getName());
						break;
						
					case VOICEMAIL:
						// Mirror of the fixed-state fallback. Without backup voicemail,
						// VOICEMAIL forwards to the fixed number, exactly like the FIXED case
						// above.
						if (BackupContactPrefs.isBackupVoicemailEnabled(context)) {							
							newMood.setType(MoodTypeEnum.VOICEMAIL.getName());
							newMood.setName(MoodNameEnum.VOICEMAIL.getName());
						} else {
							// Example: with backup voicemail off and no fixed account, this sends
							// type FORWARD, name FIXED and the backup fixed contact as the single
							// number.
							newMood.setType(MoodTypeEnum.FORWARD.getName());
							newMood.setName(MoodNameEnum.FIXED.getName());
							primaryNumber = new NumberBO();
							if (AppPrefs.hasFixedAccount(context)) {
								primaryNumber.setNumber(ContactPrefs.getAccountNumber(context));
								primaryNumber.setName(ContactPrefs.getName(context));
							} else {
								primaryNumber = BackupContactPrefs.getBackupFixedContact(context);
							}
							newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(primaryNumber)));
						}						
						break;
						
					case FORWARD: 
						newMood.setType(MoodTypeEnum.FORWARD.getName());
						newMood.setName(MoodNameEnum.FORWARD.getName());
						if (this.number == null) {
							NumberBO number = BackupContactPrefs.getBackupForwardContact(context);
							newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(number)));
						} else {
							newMood.setNumbers(new ArrayList<NumberBO>(Arrays.asList(this.number)));
						}
						
						break;
						
					default:
						break;
				}
	
			}
		}
		
		// Set even when no branch filled it, so an unhandled state or NONE still posts a mood with
		// empty fields.
		request.setMood(newMood);

		Log.d("SetMoodTask", request.toString());
		try {
			
			URL url = new URL(IoUtils.url("https://pm2.phoneservice.example/comm/mood/set"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// The read timeout is 60 * 1000 ms, so a reply stalling for over a minute raises an
			// IOException, which is reported as CONNECTION.
			connection.setReadTimeout(60 * 1000);
			connection.setDoOutput(true);
			
			OutputStream out = connection.getOutputStream();
			ObjectMapper mapper = new ObjectMapper();
			mapper.writeValue(out, request);

			try {
				out.flush();
				out.close();
			} catch (Throwable e) {
			}

			String jsonResponse = IoUtils.readStream(connection.getInputStream());
			Log.d("setMood response", jsonResponse);
			if (jsonResponse == null || jsonResponse.length() == 0) {
				error = new ErrorResponseBO();
				error.setSuccess(false);
				error.setCause(ErrorType.CONNECTION.getName());
			} else {
				// org.json reads the success key first to decide which class Jackson maps the same
				// text into; a missing key or malformed body throws JSONException.
				JSONObject jsonObj = new JSONObject(jsonResponse);

				if (jsonObj.getBoolean("success")) {
					response = mapper.readValue(jsonResponse, SetMoodResponseBO.class);
				} else {
					error = mapper.readValue(jsonResponse, ErrorResponseBO.class);
				}
			}
		} catch (IOException e) {
			// Any I/O failure while opening, writing or reading ends here with a fresh error and
			// leaves the response blank.
			Log.e("SetMood request", e.getMessage(), e);
			error = new ErrorResponseBO();
			error.setSuccess(false);
			if (e instanceof FileNotFoundException) { // maak onderscheid tussen server fout en verbindingsfout!
				error.setCause(ErrorType.SERVER.getName());
			} else {
				error.setCause(ErrorType.CONNECTION.getName());
			}
		} catch (JSONException e) {
			// A body that is not JSON, or that lacks a boolean success key, counts as a server
			// fault.
			Log.e("SetMood request", e.getMessage(), e);
			error = new ErrorResponseBO();
			error.setSuccess(false);
			error.setCause(ErrorType.SERVER.getName());
		}

		return response;
	}

	/**
	 * Records the current time on the application before reporting, on success and failure alike.
	 * It then tags the outcome with the mood and state and hands it to the callback.
	 */
	protected void deliverResult(SetMoodResponseBO response) {
		((PhoneManagerApplication)(context.getApplicationContext())).setLastTime(System.currentTimeMillis());
		
		if (error == null) { // error kan al gezet zijn (in sendMood()).
			// selectedMood is still null here when the task ran without any mood.
			response.setInternalMood(selectedMood);
			response.setStateForMood(state);
			callback.onSuccess(response);
		} else {
			error.setStateForMood(state);
			callback.onError(error);
		}
	}

	/**
	 * Example: execute(MoodEnum.FORWARD) becomes new MoodEnum[]{FORWARD}; an argument that is not
	 * a MoodEnum makes the copy throw ArrayStoreException.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// Loose values passed to the raw execute arrive wrapped in an Object[], so they are copied
		// into a MoodEnum[].
		return sendMood(Arrays.copyOf(params, params.length, MoodEnum[].class));
	}

	/**
	 * Runs on the main thread after doInBackground, so the callback is invoked on that thread.
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((SetMoodResponseBO) result);
	}
}
