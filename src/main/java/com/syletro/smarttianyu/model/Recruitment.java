/*
 * Holds one recruitment posting: job title, company and category, requirements (degree,
 * experience, age), area, dates, salary, headcount, description and contact details, company
 * details, a link, and five int fields. Every field has a getter and setter that store the value
 * unchanged. Unset strings are null and unset ints are 0.
 */
package com.syletro.smarttianyu.model;

public class Recruitment {
	private String id;
	private String title;
	private String company;
	private String category;
	private String degree;
	private String experience;
	private String area;
	private String date;
	/**
	 * date and validDate are plain strings, so no date parsing or comparison happens here.
	 */
	private String validDate;
	/**
	 * Age and salary are strings, so ranges written as text are kept as given rather than parsed.
	 */
	private String age;
	private String salary;
	/**
	 * Headcount as an int; 0 is also the value when it was never set.
	 */
	private int numbers;
	private String description;
	private String address;
	private String email;
	private String phone;
	private String welfare;
	private String website;
	private String scale;
	/**
	 * Company details sit on each posting, so two postings from one company each carry their own
	 * copy.
	 */
	private String companyDesc;
	private String h5Url;
	/**
	 * favourite, deliverStatus and passed are int codes that start at 0; this class does not
	 * interpret them.
	 */
	private int favourite;
	private int deliverStatus;
	private int passed;
	/**
	 * A count kept as an int; nothing here ties it to other fields.
	 */
	private int resumeTotal;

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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public int getNumbers() {
		return numbers;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWelfare() {
		return welfare;
	}

	public void setWelfare(String welfare) {
		this.welfare = welfare;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getCompanyDesc() {
		return companyDesc;
	}

	public void setCompanyDesc(String companyDesc) {
		this.companyDesc = companyDesc;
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

	public int getDeliverStatus() {
		return deliverStatus;
	}

	public void setDeliverStatus(int deliverStatus) {
		this.deliverStatus = deliverStatus;
	}

	public int getPassed() {
		return passed;
	}

	public void setPassed(int passed) {
		this.passed = passed;
	}

	public int getResumeTotal() {
		return resumeTotal;
	}

	public void setResumeTotal(int resumeTotal) {
		this.resumeTotal = resumeTotal;
	}
}
