/*
 * Carries the branding part of the login data: a title, an image, a name and a nested set of
 * links. Jackson fills it through the setters and skips unknown JSON fields.
 */
package nl.ixrorel.phonemanager.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BrandingBO implements Serializable {
	private String title;
	private String img;
	private LinksBO links;
	private String name;

	public String getImg() {
		return img;
	}

	public LinksBO getLinks() {
		return links;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLinks(LinksBO links) {
		this.links = links;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
