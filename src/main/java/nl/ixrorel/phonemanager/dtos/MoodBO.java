/*
 * Describes a mood by name, title, type, and the numbers and used numbers it applies to. Jackson
 * maps it, SetMoodTask builds it, and equality depends on the name alone.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoodBO implements Serializable {
	private String name;
	private String title;
	private String type;
	private ArrayList<NumberBO> numbers;
	private ArrayList<NumberBO> used;

	public MoodBO() {
		super();
	}

	/**
	 * Assigns each field through its setter; the lists are stored as passed, not copied.
	 */
	public MoodBO(String name, String title, String type, ArrayList<NumberBO> numbers, ArrayList<NumberBO> used) {
		setName(name);
		setTitle(title);
		setType(type);
		setNumbers(numbers);
		setUsed(used);
	}

	/**
	 * Only names are compared, so two moods with the same name and different numbers are equal; a
	 * null name on the other mood throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MoodBO)) return false;
		MoodBO newObj = (MoodBO) obj;
		return newObj.getName().equals(this.getName());
	}
	
	public String getName() {
		return name;
	}

	public ArrayList<NumberBO> getNumbers() {
		return numbers;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public ArrayList<NumberBO> getUsed() {
		return used;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumbers(ArrayList<NumberBO> numbers) {
		this.numbers = numbers;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsed(ArrayList<NumberBO> used) {
		this.used = used;
	}
	
	/**
	 * Shows only the first entry of numbers, then every used entry; a mood named "fixed" with
	 * nothing else set gives "Mood= name: fixed type: null title: null".
	 */
	@Override
    public String toString() {
		String result = "Mood= name: " + name + " type: " + type + " title: " + title;
		if (this.numbers != null && this.numbers.size() > 0) {
			result += " number: " + this.getNumbers().get(0).toString();
		}
		if (used != null) {
			for (int i = 0; i < used.size(); i++) {
				result += "used : " +  used.get(i).toString() + " | ";
			}
		}
		
		return result;
    }
	
}
