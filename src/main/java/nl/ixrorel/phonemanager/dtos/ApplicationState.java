/*
 * Names the account states, each paired with a lowercase string, such as the one ActiveBO keeps as
 * its type, and looked up again by fromName.
 */
package nl.ixrorel.phonemanager.dtos;

public enum ApplicationState {
	FIXED("fixed"), 
	MOBILE("mobile"),
	UNLINKED_FIXED("unlinked_fixed"),
	UNLINKED_MOBILE("unlinked_mobile"),
	LINKED("linked"),
	NONE("none");
	
	private String name;
	
	private ApplicationState(String name) {
		this.name = name;
	}
	
	/**
	 * Names match case-sensitively and anything else, including null, gives NONE: "linked" gives
	 * LINKED, but "Linked" gives NONE.
	 */
	public static ApplicationState fromName(String name){
		return FIXED.getName().equals(name) ? FIXED : MOBILE.getName().equals(name) ? MOBILE : UNLINKED_FIXED.getName().equals(name) ? UNLINKED_FIXED : UNLINKED_MOBILE.getName().equals(name) ? UNLINKED_MOBILE : LINKED.getName().equals(name) ? LINKED :	NONE;
	}
	
	public String getName(){
		return this.name;
	}
}
