/*
 * Groups the data block of a login response: the branding, the active account and the list of
 * moods, each mapped by Jackson with unknown fields skipped.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBO implements Serializable {
	private BrandingBO branding;
	private ActiveBO active;
	/**
	 * Stays null when the JSON has no moods key.
	 */
	private ArrayList<MoodBO> moods;

	public ActiveBO getActive() {
		return active;
	}

	public BrandingBO getBranding() {
		return branding;
	}
	
	public ArrayList<MoodBO> getMoods() {
		return moods;
	}
	
	public void setActive(ActiveBO active) {
		this.active = active;
	}

	public void setBranding(BrandingBO branding) {
		this.branding = branding;
	}
	
	public void setMoods(ArrayList<MoodBO> moods) {
		this.moods = moods;
	}

}
