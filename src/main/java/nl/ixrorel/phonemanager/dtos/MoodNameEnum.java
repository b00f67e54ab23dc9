/*
 * Mood names as the lowercase strings that AppPrefs.applyLogin compares against server mood values
 * through getName().
 */
package nl.ixrorel.phonemanager.dtos;

public enum MoodNameEnum {
	FIXED   ("fixed"),
	VOICEMAIL("voicemail"),
	FORWARD ("forward"),
	MOBILE  ("mobile"),
	OFFICE  ("office"),
	UNDERWAY("underway"),
	HOME    ("home");
	
	private String name;

	private MoodNameEnum (String nm) {
		name = nm;
	}

	public String getName() {
		return name;
	}
}
