/*
 * Holds a title, a type and a product id as strings plus a checked flag, each with a getter and
 * setter. checked starts false on a new instance.
 */
package com.syletro.smarttianyu.model;

public class CompareModel {
	private String title;
	private String type;
	private String productId;
	private boolean checked;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
