/*
 * Serializable bean for a set-mood request, holding a version number, login, passEnc and the
 * MoodBO to apply. Its static block runs once, when the class is first initialised and before any
 * instance exists.
 */
package nl.ixrorel.phonemanager.dtos;

import java.io.Serializable;

import nl.ixrorel.phonemanager.utils.IoUtils;

public class SetMoodRequestBO implements Serializable {
	static {
		// make sure IoUtils is initialised
		IoUtils.init();
	}
	
	private int ver;
	
	private String login;
	private String passEnc;
	private MoodBO mood;
	
	public String getLogin() {
		return login;
	}
	
	public MoodBO getMood() {
		return mood;
	}
	
	public String getPassEnc() {
		return passEnc;
	}
	
	public int getVer() {
		return ver;
	}
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public void setMood(MoodBO mood) {
		this.mood = mood;
	}
	
	public void setPassEnc(String passEnc) {
		this.passEnc = passEnc;
	}
	
	public void setVer(int ver) {
		this.ver = ver;
	}

	/**
	 * Calls mood.toString(), so mood must be set before this is used.
	 */
	@Override
	public String toString() {
		return "SetMoodRequestBO = " +
				"login:" + login +
				" pass:" + passEnc +
				" mood:" + mood.toString();
	}
}
