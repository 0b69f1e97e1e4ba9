/*
 * Holds one push message (id, title, content, url, date) as strings plus an int read state, each
 * with a getter and setter.
 */
package com.syletro.smarttianyu.model;

public class PushMsg {
	private String id;
	private String title;
	private String content;
	private String url;
	private String date;
	/**
	 * Starts at 0 until set; its values are not interpreted here.
	 */
	private int readState;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}
}
