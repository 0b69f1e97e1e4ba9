/*
 * Holds an on-sale goods entry as seven strings and implements Parcelable so it can be put into a
 * Bundle or Intent. writeToParcel and the Parcel constructor must list the fields in the same
 * order, because a Parcel holds values by position, not by name. A field added in one but not the
 * other shifts every later value.
 */
package com.syletro.smarttianyu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable: passed between activities under "goods".
 */
public class OnSaleGoods implements Parcelable {
	private String id;
	private String brand;
	private String model;
	private String product;
	private String img1;
	private String img2;
	private String img3;

	/**
	 * Used when building an instance in code; the protected constructor below is only for
	 * unparceling.
	 */
	public OnSaleGoods() {
	}

	/**
	 * Reads in the exact order writeToParcel writes: id, brand, model, product, img1, img2, img3.
	 */
	protected OnSaleGoods(Parcel in) {
		id = in.readString();
		brand = in.readString();
		model = in.readString();
		product = in.readString();
		img1 = in.readString();
		img2 = in.readString();
		img3 = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor above.
		dest.writeString(id);
		dest.writeString(brand);
		dest.writeString(model);
		dest.writeString(product);
		dest.writeString(img1);
		dest.writeString(img2);
		dest.writeString(img3);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * The platform looks up this static field by name to rebuild instances, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Creator<OnSaleGoods> CREATOR = new Creator<OnSaleGoods>() {
		@Override
		public OnSaleGoods createFromParcel(Parcel in) {
			return new OnSaleGoods(in);
		}

		@Override
		public OnSaleGoods[] newArray(int size) {
			return new OnSaleGoods[size];
		}
	};
}
