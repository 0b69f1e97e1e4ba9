/*
 * Flat record of one candidate profile, with every field, including dates, salary and the
 * educations and experiences entries, held as a String. Each setter stores its argument unchanged
 * with no parsing or validation, so null and empty values pass through, and each getter returns
 * the stored reference. No field is derived from another, and no call order is required. A new
 * instance has every field null until its setter runs, so readers must handle null for any field
 * that was never set.
 */
package com.syletro.smarttianyu.model;

public class Talent {
	/**
	 * Identifier string, stored as given; nothing here checks that it is unique or non-empty.
	 */
	private String id;
	/**
	 * Kept as text, so any date format is whatever the setter received; nothing here parses or
	 * compares it.
	 */
	private String updateDate;
	private String tel;
	private String email;
	private String name;
	private String sex;
	private String avatar;
	private String birth;
	private String degree;
	private String dateOfWork;
	/**
	 * A String rather than a number, so values such as ranges or empty text are kept verbatim, and
	 * any arithmetic needs parsing first.
	 */
	private String expectedSalary;
	private String expectedPost;
	private String category;
	private String liveCity;
	/**
	 * One String for the whole field, so any list structure inside it is up to whoever writes and
	 * reads it.
	 */
	private String educations;
	private String experiences;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getDateOfWork() {
		return dateOfWork;
	}

	public void setDateOfWork(String dateOfWork) {
		this.dateOfWork = dateOfWork;
	}

	public String getExpectedSalary() {
		return expectedSalary;
	}

	public void setExpectedSalary(String expectedSalary) {
		this.expectedSalary = expectedSalary;
	}

	public String getExpectedPost() {
		return expectedPost;
	}

	public void setExpectedPost(String expectedPost) {
		this.expectedPost = expectedPost;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLiveCity() {
		return liveCity;
	}

	public void setLiveCity(String liveCity) {
		this.liveCity = liveCity;
	}

	public String getEducations() {
		return educations;
	}

	public void setEducations(String educations) {
		this.educations = educations;
	}

	public String getExperiences() {
		return experiences;
	}

	public void setExperiences(String experiences) {
		this.experiences = experiences;
	}
}
