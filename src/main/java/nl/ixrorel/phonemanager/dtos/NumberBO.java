/*
 * Phone number entry with a name, an extra number and a timestamp, read from JSON and kept in
 * AppPrefs' number history; unknown JSON fields are ignored. Equality and hashing use only the
 * number, so the contains, indexOf and equals checks in AppPrefs treat entries with the same
 * number as one, whatever their name or timestamp.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NumberBO implements Serializable {
	
	protected String number = "";
	protected String name   = "";
	private String extraNumber = "";
	/**
	 * Defaults keep every field non-null: empty strings and 0L, which TimestampComparator sorts as
	 * the oldest.
	 */
	private Long timestamp = 0L;
	
	public NumberBO() {
		
	}

	public NumberBO(String number, String name) {
		this.number = number;
		this.name   = name;
	}
	
	public NumberBO(String number, String name, Long timestamp) {
		this(number, name);
		this.timestamp = timestamp;
	}

	/**
	 * This overload leaves timestamp at 0L.
	 */
	public NumberBO(String number, String name, String extraNumber) {
		this.number = number;
		this.name   = name;
		this.extraNumber = extraNumber;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof NumberBO) {
			return ((NumberBO) o).number.equals(this.number);
		} else {
			return false;
		}
	}

	public String getName() {
		return name;
	}
	
	public String getNumber() {
		return number;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}

	public String get_number() {
		return extraNumber;
	}
	
	@Override
	public int hashCode() {
		return number.hashCode();
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void set_number(String extraNumber) {
		this.extraNumber = extraNumber;
	}
	
	@Override
	public String toString() {
		return "number: " + number + " name: " + name;
	}
}
