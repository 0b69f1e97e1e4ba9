/*
 * Holds a company's id, name, image, sort letter, description and code as strings, each with a
 * getter and setter. recommend is an int that stays 0 until set.
 */
package com.syletro.smarttianyu.model;

public class Company {
	private String id;
	private String name;
	private String image;
	private String sortLetter;
	private String desc;
	private String code;
	/**
	 * Plain int with no range check; its codes are not interpreted in this class.
	 */
	private int recommend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
}
