/*
 * Carries the WeChat user's nickname, avatar URL, union id, sex code and city from WXEntryActivity
 * to the registration screen.
 */
package com.syletro.smarttianyu.wxapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The WeChat user profile. Parcelable: passed between activities under "wxuserinfo".
 */
public class WXUserInfo implements Parcelable {
	private String nickname;
	private String headimgurl;
	private String unionid;
	private int sex;
	private String city;

	/**
	 * Leaves every string null and sex 0.
	 */
	public WXUserInfo() {
	}

	public WXUserInfo(String nickname, String headimgurl, String unionid, int sex, String city) {
		this.nickname = nickname;
		this.headimgurl = headimgurl;
		this.unionid = unionid;
		this.sex = sex;
		this.city = city;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. Adding or moving a field means
	 * changing both together, or values land in the wrong fields.
	 */
	protected WXUserInfo(Parcel in) {
		nickname = in.readString();
		headimgurl = in.readString();
		unionid = in.readString();
		sex = in.readInt();
		city = in.readString();
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	public int getSex() {
		return sex;
	}

	public String getCity() {
		return city;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(headimgurl);
		dest.writeString(unionid);
		dest.writeInt(sex);
		dest.writeString(city);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * The platform uses this to rebuild the object when the bundle extra is read back.
	 */
	public static final Creator<WXUserInfo> CREATOR = new Creator<WXUserInfo>() {
		@Override
		public WXUserInfo createFromParcel(Parcel in) {
			return new WXUserInfo(in);
		}

		@Override
		public WXUserInfo[] newArray(int size) {
			return new WXUserInfo[size];
		}
	};
}
