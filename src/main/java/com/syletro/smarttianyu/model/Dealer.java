/*
 * Holds a dealer's details: name, address, city, phone, images, description and contact strings,
 * an int level, a goods count and a coordinate pair. Each field has a setter and is stored as
 * given, with no parsing or validation. Ints start at 0 and doubles at 0.0 until set.
 */
package com.syletro.smarttianyu.model;

public class Dealer {
	private String id;
	private String name;
	/**
	 * Plain int; no range is enforced, and its values are not interpreted here.
	 */
	private int level;
	private String address;
	/**
	 * Longitude and latitude are separate doubles, so a dealer whose position was never set reads
	 * as 0.0, 0.0.
	 */
	private double longitude;
	private double latitude;
	private String city;
	private String phone;
	private String companyImg;
	/**
	 * A count kept apart from the goods strings below; nothing here keeps the two in step.
	 */
	private int goodsTotal;
	private String goodsImages;
	private String corporationUserId;
	private String desc;
	private String email;
	private String website;
	private String scale;
	private String img1;
	private String img2;
	private String img3;
	/**
	 * Kept as one string exactly as set; this class neither splits nor parses it.
	 */
	private String goodsList;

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompanyImg() {
		return companyImg;
	}

	public void setCompanyImg(String companyImg) {
		this.companyImg = companyImg;
	}

	public int getGoodsTotal() {
		return goodsTotal;
	}

	public void setGoodsTotal(int goodsTotal) {
		this.goodsTotal = goodsTotal;
	}

	public void setGoodsImages(String goodsImages) {
		this.goodsImages = goodsImages;
	}

	public void setCorporationUserId(String corporationUserId) {
		this.corporationUserId = corporationUserId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(String goodsList) {
		this.goodsList = goodsList;
	}
}
