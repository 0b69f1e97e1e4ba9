package com.syletro.smarttianyu.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One parameter category of a product. items starts with the category's section row.
 */
public class ParameterItem {
	private String category;
	private List<ProductItem> items = new ArrayList<>();

	public void setCategory(String category) {
		this.category = category;
	}

	public List<ProductItem> getItems() {
		return items;
	}

	public void setItems(List<ProductItem> items) {
		this.items = items;
	}
}
