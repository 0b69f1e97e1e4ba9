/*
 * Holds a news item's id, title, publication date, source, content, images, link and favourite
 * int, each with a getter and setter. Article extends this class without adding members, so any
 * field added or renamed here changes Article as well.
 */
package com.syletro.smarttianyu.model;

public class News {
	private String id;
	private String title;
	/**
	 * Kept as text, so no date parsing or format check is done here.
	 */
	private String publicDate;
	private String from;
	private String content;
	private String thumbnail;
	private String image;
	private String h5Url;
	/**
	 * Plain int starting at 0; its codes are not interpreted in this class.
	 */
	private int favourite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublicDate() {
		return publicDate;
	}

	public void setPublicDate(String publicDate) {
		this.publicDate = publicDate;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}
}
