/*
 * Plain holder of a search entry's content text and type string, with no checks on either value.
 */
package com.syletro.smarttianyu.model;

public class SearchHistory {
	private String content;
	private String type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(String type) {
		this.type = type;
	}
}
