/*
 * Three mood types, each carrying the lowercase string that getName() returns.
 */
package nl.ixrorel.phonemanager.dtos;

public enum MoodTypeEnum {
	STANDARD ("standard"),
	FORWARD  ("forward"),
	VOICEMAIL("voicemail");
	
	private String name;
	
	private MoodTypeEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
