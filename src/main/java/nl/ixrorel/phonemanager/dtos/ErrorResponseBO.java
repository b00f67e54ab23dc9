/*
 * Carries a failure's cause string and success flag, either parsed from the server or built
 * locally, plus the account state the mood request was made for.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponseBO implements Serializable {
	
	private String cause;
	
	/**
	 * Kept out of JSON in both directions; SetMoodTask sets it just before handing the error to
	 * its callback.
	 */
	@JsonIgnore
	private ApplicationState stateForMood;
	
	private boolean success = false;

	public String getCause() {
		return cause;
	}

	@JsonIgnore
	public ApplicationState getStateForMood() {
		return stateForMood;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@JsonIgnore
	public void setStateForMood(ApplicationState stateForMood) {
		this.stateForMood = stateForMood;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
}
