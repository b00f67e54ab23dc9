/*
 * Moods SetMoodTask can send; NONE matches none of its cases.
 */
package nl.ixrorel.phonemanager.dtos;

public enum MoodEnum {
	NONE,
	FIXED, 
	MOBILE, 
	VOICEMAIL, 
	FORWARD
}
