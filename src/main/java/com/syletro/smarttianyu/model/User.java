/*
 * Mutable account and profile record of String fields plus three int fields (type, level,
 * resumeStatus) that default to 0 until set. Every setter stores its argument unchanged and every
 * getter returns the stored value, with no validation. copy overwrites all nineteen fields from
 * another User in place. Code that holds a reference to one instance can therefore refresh it
 * without replacing the reference.
 */
package com.syletro.smarttianyu.model;

public class User {
	private String username;
	private String pwd;
	private String name;
	private String sex;
	private String phone;
	private String email;
	private String avatar;
	private String birth;
	private String dataOfWork;
	private String degree;
	private String expectedSalary;
	private String liveCity;
	/**
	 * Int defaults to 0 in a new instance, so 0 also means never set.
	 */
	private int type;
	private int level;
	private String contractName;
	private String expectedJob;
	private String expectedJobType;
	private String expectedJobDesc;
	/**
	 * Like type and level, 0 until set; copy carries it over with the rest.
	 */
	private int resumeStatus;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getDataOfWork() {
		return dataOfWork;
	}

	public void setDataOfWork(String dataOfWork) {
		this.dataOfWork = dataOfWork;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getExpectedSalary() {
		return expectedSalary;
	}

	public void setExpectedSalary(String expectedSalary) {
		this.expectedSalary = expectedSalary;
	}

	public String getLiveCity() {
		return liveCity;
	}

	public void setLiveCity(String liveCity) {
		this.liveCity = liveCity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public String getExpectedJob() {
		return expectedJob;
	}

	public void setExpectedJob(String expectedJob) {
		this.expectedJob = expectedJob;
	}

	public String getExpectedJobType() {
		return expectedJobType;
	}

	public void setExpectedJobType(String expectedJobType) {
		this.expectedJobType = expectedJobType;
	}

	public String getExpectedJobDesc() {
		return expectedJobDesc;
	}

	public void setExpectedJobDesc(String expectedJobDesc) {
		this.expectedJobDesc = expectedJobDesc;
	}

	public int getResumeStatus() {
		return resumeStatus;
	}

	public void setResumeStatus(int resumeStatus) {
		this.resumeStatus = resumeStatus;
	}

	/**
	 * Copies every field of other into this user, so holders of this object see the new values.
	 */
	public void copy(User other) {
		// Dereferences other at once, so a null argument throws NullPointerException before any
		// field changes; for non-null input all nineteen assignments run and none are skipped.
		// String fields end up sharing the same String objects as other, which is harmless because
		// Strings are immutable.
		username = other.username;
		pwd = other.pwd;
		name = other.name;
		sex = other.sex;
		phone = other.phone;
		email = other.email;
		avatar = other.avatar;
		birth = other.birth;
		dataOfWork = other.dataOfWork;
		degree = other.degree;
		expectedSalary = other.expectedSalary;
		liveCity = other.liveCity;
		type = other.type;
		level = other.level;
		contractName = other.contractName;
		expectedJob = other.expectedJob;
		expectedJobType = other.expectedJobType;
		expectedJobDesc = other.expectedJobDesc;
		resumeStatus = other.resumeStatus;
	}
}
