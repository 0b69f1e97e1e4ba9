/*
 * Holds one education entry (graduation time, school, major, degree) as plain strings with a
 * getter and setter each.
 */
package com.syletro.smarttianyu.model;

public class Education {
	/**
	 * Stored as text; no date parsing or format check happens here.
	 */
	private String graduationTime;
	private String graduationSchool;
	private String major;
	private String degree;

	public String getGraduationTime() {
		return graduationTime;
	}

	public void setGraduationTime(String graduationTime) {
		this.graduationTime = graduationTime;
	}

	public String getGraduationSchool() {
		return graduationSchool;
	}

	public void setGraduationSchool(String graduationSchool) {
		this.graduationSchool = graduationSchool;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}
}
