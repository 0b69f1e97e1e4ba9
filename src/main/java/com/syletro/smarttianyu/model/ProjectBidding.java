/*
 * Holds a project bidding entry: title, corporation, area, start and end dates, description,
 * contract and phone, a link and a favourite int. Each field has a getter and setter that store
 * the value unchanged. Strings start null and favourite starts at 0.
 */
package com.syletro.smarttianyu.model;

public class ProjectBidding {
	private String id;
	private String title;
	private String corporation;
	private String area;
	/**
	 * Both dates are plain strings, so neither their format nor their order is checked.
	 */
	private String startDate;
	private String endDate;
	private String description;
	private String contract;
	private String phone;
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

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
