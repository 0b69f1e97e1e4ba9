/*
 * Holds one equipment listing: title, three image strings, price, dates, parameters, description,
 * contact details, brand, product and model, condition and city, plus three int codes. Each field
 * has a getter and setter that store the value as given, with no parsing or checks. Unset strings
 * are null and unset ints are 0.
 */
package com.syletro.smarttianyu.model;

public class Equipment {
	private String id;
	private String title;
	private String img;
	private String img2;
	private String img3;
	/**
	 * Price is kept as a string, so no numeric parsing or formatting happens here.
	 */
	private String price;
	/**
	 * Both date fields are plain strings with no format enforced.
	 */
	private String publicDate;
	private String parameter;
	private String desc;
	private String contact;
	private String phone;
	private String h5Url;
	private String brand;
	private String product;
	private String model;
	private String factoryDate;
	private String newOldDegree;
	private String city;
	/**
	 * status, type and favourite are ints that start at 0; their codes are not interpreted in this
	 * class.
	 */
	private int status;
	private int type;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPublicDate() {
		return publicDate;
	}

	public void setPublicDate(String publicDate) {
		this.publicDate = publicDate;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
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

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFactoryDate() {
		return factoryDate;
	}

	public void setFactoryDate(String factoryDate) {
		this.factoryDate = factoryDate;
	}

	public String getNewOldDegree() {
		return newOldDegree;
	}

	public void setNewOldDegree(String newOldDegree) {
		this.newOldDegree = newOldDegree;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}
}
