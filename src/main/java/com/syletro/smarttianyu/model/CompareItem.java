/*
 * One row of a comparison list, either a section header holding its title or an item whose
 * parameter list starts with one string.
 */
package com.syletro.smarttianyu.model;

import java.util.ArrayList;
import java.util.List;

public class CompareItem {
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public int type;
	public String section;
	public List<String> parameters = new ArrayList<>();

	public CompareItem(int type, String s) {
		// Any type value other than SECTION builds an ITEM, so the given string always lands
		// somewhere.
		if (type == SECTION) {
			this.type = SECTION;
			section = s;
		} else {
			this.type = ITEM;
			parameters.add(s);
		}
	}

	public void addParameter(String s) {
		parameters.add(s);
	}
}
