/*
 * Holds one work experience entry (company name, position, in and out times, description) as
 * strings with a getter and setter each.
 */
package com.syletro.smarttianyu.model;

public class Experience {
	private String compname;
	private String position;
	/**
	 * Times are plain strings; an out time before the in time is not rejected.
	 */
	private String inTime;
	private String outTime;
	private String desc;

	public String getCompname() {
		return compname;
	}

	public void setCompname(String compname) {
		this.compname = compname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
