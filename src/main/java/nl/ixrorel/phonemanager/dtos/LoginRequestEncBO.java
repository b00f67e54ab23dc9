/*
 * Carries a login request made of a version number, a login and passEnc instead of a plain
 * password, all set at construction and changeable through setters.
 */
package nl.ixrorel.phonemanager.dtos;

import java.io.Serializable;

public class LoginRequestEncBO implements Serializable {
	private String login;
	private String passEnc;
	private int ver;

	public LoginRequestEncBO(int ver, String login, String passEnc) {
		this.ver = ver;
		this.login = login;
		this.passEnc = passEnc;
	}

	public String getLogin() {
		return login;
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

	public void setPassEnc(String passEnc) {
		this.passEnc = passEnc;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

}
