/*
 * Holds a banner's id, picture, link and title as plain strings, each with a getter and setter and
 * no checks.
 */
package com.syletro.smarttianyu.model;

public class Banner {
	private String id;
	private String pic;
	private String link;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
