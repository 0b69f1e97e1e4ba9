package com.syletro.smarttianyu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfo {
	private String name;
	private String phone;
	private String address;
	private String desc;
	private String img1;
	private String img2;
	private String img3;

	/**
	 * From the JSON text that toJSON writes; on text that does not parse the fields stay null.
	 */
	public CompanyInfo(String json) {
		try {
			read(new JSONObject(json));
		} catch (JSONException e) {
		}
	}

	/**
	 * Reads the "company"-prefixed keys of the login reply.
	 */
	public CompanyInfo(JSONObject json) {
		read(json);
	}

	private void read(JSONObject json) {
		name = json.optString("companyName");
		phone = json.optString("companyPhone");
		address = json.optString("companyAddress");
		desc = json.optString("companyDescription");
		img1 = json.optString("companyImg1");
		img2 = json.optString("companyImg2");
		img3 = json.optString("companyImg3");
	}

	/**
	 * Writes the same keys the constructors read.
	 */
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("companyName", name);
			json.put("companyPhone", phone);
			json.put("companyAddress", address);
			json.put("companyDescription", desc);
			json.put("companyImg1", img1);
			json.put("companyImg2", img2);
			json.put("companyImg3", img3);
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number
		}
		return json.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}
}
