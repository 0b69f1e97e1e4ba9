/*
 * Holds an exhibition's title, dates, address, building, organizer, website, images, instructions,
 * link and favourite int. Every field has a setter that stores the value unchanged. Strings stay
 * null until set, and favourite stays 0.
 */
package com.syletro.smarttianyu.model;

public class Exhibition {
	private String id;
	private String title;
	/**
	 * The three dates are plain strings, so no ordering between start and end is checked.
	 */
	private String publishDate;
	private String startDate;
	private String endDate;
	private String address;
	private String building;
	private String organizer;
	private String website;
	private String thumbnail;
	private String image;
	private String instructions;
	private String h5Url;
	/**
	 * Plain int starting at 0; its values are not interpreted here.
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

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}
}
