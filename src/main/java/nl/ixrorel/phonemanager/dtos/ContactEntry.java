/*
 * Pairs a contact's name with a phone number that is normalized on construction. It keeps whether
 * the number passed the normalizer's pattern check, and entries with the same name count as equal.
 */
package nl.ixrorel.phonemanager.dtos;

import android.util.Pair;

import nl.ixrorel.phonemanager.utils.PhoneNumberNormalizer;

public class ContactEntry {
	private boolean showTypeLabel;
	private String name;
	private String number;
	private boolean hasPassedRegEx;
	private String type;

	/**
	 * Stores the normalizer's string as the number and its boolean as hasPassedRegEx; type stays
	 * null and showTypeLabel stays false.
	 */
	public ContactEntry(String name, String number) {
		Pair<String, Boolean> pair = PhoneNumberNormalizer.normalizePhoneNumber(number);
		this.name = name;
		this.number = pair.first;
		this.hasPassedRegEx = pair.second;
	}
	
	public ContactEntry(String name, String number, String type) {
		Pair<String, Boolean> pair = PhoneNumberNormalizer.normalizePhoneNumber(number);
		this.name = name;
		this.number = pair.first;
		this.hasPassedRegEx = pair.second;
		this.type = type;
		this.setShowTypeLabel(false);
	}

	/**
	 * Only names are compared, so "Ann" with one number and "Ann" with another are equal and a
	 * HashSet keeps just one of them; a null name on this entry throws NullPointerException.
	 */
	@Override
	public boolean equals(Object contactEntryToCompare) {
		if (!(contactEntryToCompare instanceof ContactEntry))
			return false;

		ContactEntry contactEntry = (ContactEntry) contactEntryToCompare;
		return this.name.equals(contactEntry.name);
	}
	
	public boolean getHasPassedRegEx() {
		return hasPassedRegEx;
	}

	public String getName() {
		return name;
	}
	
	public String getNumber() {
		return number;
	}

	public boolean getShowTypeLabel() {
		return showTypeLabel;
	}

	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	public void setHasPassedRegEx(boolean hasPassedRegEx) {
		this.hasPassedRegEx = hasPassedRegEx;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the number exactly as given, without normalizing it or updating hasPassedRegEx.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	public void setShowTypeLabel(boolean showTypeLabel) {
		this.showTypeLabel = showTypeLabel;
	}

	public void setType(String type) {
		this.type = type;
	}
}
