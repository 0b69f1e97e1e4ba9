/*
 * One row of a parameter list: the one-argument constructor makes a section header, the
 * two-argument one an item with its parameter text.
 */
package com.syletro.smarttianyu.model;

public class ProductItem {
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public int type;
	public String section;
	public String item;
	public String parameter;

	public ProductItem(String s) {
		type = SECTION;
		section = s;
	}

	public ProductItem(String item, String parameter) {
		type = ITEM;
		this.item = item;
		this.parameter = parameter;
	}
}
