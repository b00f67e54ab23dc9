/*
 * Receives a login reply: Jackson sets the success flag and the nested data block, and skips
 * unknown fields.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseBO implements Serializable {
	private boolean success;
	private DataBO data;

	public DataBO getData() {
		return data;
	}

	public void setData(DataBO data) {
		this.data = data;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
