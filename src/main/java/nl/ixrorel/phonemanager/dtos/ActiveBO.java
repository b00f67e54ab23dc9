/*
 * Holds the active account details read from the server's JSON. Jackson fills it through the
 * setters and skips unknown fields, and the type string starts as the FIXED state's name.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveBO implements Serializable {
	private int id;
	private String name;
	private String login;
	private String passEnc;
	/**
	 * This default applies only when the JSON has no type key; an explicit JSON null still
	 * replaces it through setType.
	 */
	private String type = ApplicationState.FIXED.getName(); // Default FIXED
	private String mood;
	private boolean um;

	public int getId() {
		return id;
	}

	public String getLogin() {
		return login;
	}

	public String getMood() {
		return mood;
	}

	public String getName() {
		return name;
	}

	public String getPassEnc() {
		return passEnc;
	}

	public String getType() {
		return type;
	}

	public boolean getUm() {
		return um;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassEnc(String passEnc) {
		this.passEnc = passEnc;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUm(boolean um) {
		this.um = um;
	}

}
