/*
 * Carries a login request made of a version number, a login and the password as given;
 * LoginRequestEncBO has the same shape with passEnc in place of the password.
 */
package nl.ixrorel.phonemanager.dtos;

import java.io.Serializable;

public class LoginRequestBO implements Serializable {
	private String login;
	private String password;
	private int ver;

	public LoginRequestBO(int ver, String login, String password) {
		this.ver = ver;
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public int getVer() {
		return ver;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}
}
