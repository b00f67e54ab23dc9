/*
 * Holds the branding's contact targets as plain strings (a web link, a telephone value and a mail
 * address), mapped by Jackson with unknown fields skipped.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinksBO implements Serializable {
	private String http;
	private String tel;
	private String mailto;

	public String getHttp() {
		return http;
	}

	public String getMailto() {
		return mailto;
	}

	public String getTel() {
		return tel;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public void setMailto(String mailto) {
		this.mailto = mailto;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

}
