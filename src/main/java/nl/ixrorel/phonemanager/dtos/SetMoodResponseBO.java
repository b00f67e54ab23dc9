/*
 * Response to a set-mood call. success and mood come from JSON and unknown fields are ignored,
 * while internalMood and stateForMood are marked @JsonIgnore and are set by app code.
 * AppPrefs.applyMoodResponse reads the mood's numbers and the internalMood from it.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SetMoodResponseBO implements Serializable {
	private boolean success;
	
	private MoodBO mood;
	
	@JsonIgnore
	private MoodEnum internalMood;
	
	@JsonIgnore
	private ApplicationState stateForMood;
	
	/**
	 * stateForMood starts as NONE, so it stays non-null until a setter changes it.
	 */
	public SetMoodResponseBO() {
		stateForMood = ApplicationState.NONE;
	}
	
	@JsonIgnore
	public MoodEnum getInternalMood() {
		return internalMood;
	}
	
	public MoodBO getMood() {
		return mood;
	}
	
	@JsonIgnore
	public ApplicationState getStateForMood() {
		return stateForMood;
	}
	
	@JsonIgnore
	public void setInternalMood(MoodEnum internalMood) {
		this.internalMood = internalMood;
	}
	
	public void setMood(MoodBO mood) {
		this.mood = mood;
	}

	@JsonIgnore
	public void setStateForMood(ApplicationState stateForMood) {
		this.stateForMood = stateForMood;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	
}
