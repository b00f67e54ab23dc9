/*
 * Receives a mood request's outcome; SetMoodTask calls exactly one of these methods each run.
 */
package nl.ixrorel.phonemanager.mood;

import nl.ixrorel.phonemanager.dtos.ErrorResponseBO;
import nl.ixrorel.phonemanager.dtos.SetMoodResponseBO;

public interface MoodCallback { 	
	
    public void onSuccess(SetMoodResponseBO aResponse);
    public void onError(ErrorResponseBO error);
	
}
