/*
 * Holds a product's identity, names, image, description, link and favourite int, plus a raw
 * parameter string and a list of parameter categories. toItems flattens the categories into one
 * row list, keeping category order and each category's own row order.
 */
package com.syletro.smarttianyu.model;

import java.util.ArrayList;
import java.util.List;

public class Product {
	private String id;
	private String name;
	private String img;
	private String desc;
	private String companyId;
	private String brandName;
	private String productCode;
	private String productName;
	private String h5Url;
	private int favourite;
	/**
	 * Stored as given; nothing in this class parses it into items.
	 */
	private String parameter;
	/**
	 * Starts as an empty list, so toItems on a fresh product returns an empty list.
	 */
	private List<ParameterItem> items = new ArrayList<>();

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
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

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * Returns the live list, so changes by the caller change this product.
	 */
	public List<ParameterItem> getItems() {
		return items;
	}

	public void setItems(List<ParameterItem> items) {
		this.items = items;
	}

	/**
	 * All categories' rows in order: each category's section row, then its name/value rows.
	 */
	public List<ProductItem> toItems() {
		// A new list is built, but its rows are the same ProductItem objects as in the categories.
		// For example, categories holding 3 and 2 rows give 5 rows, the first category's three
		// first.
		List<ProductItem> list = new ArrayList<>();
		for (ParameterItem item : items) {
			list.addAll(item.getItems());
		}
		return list;
	}
}
