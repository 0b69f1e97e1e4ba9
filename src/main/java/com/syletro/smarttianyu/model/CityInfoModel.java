/*
 * Plain serializable holder for a city list response: a message and error code wrap a data object
 * whose provinces each carry a flag field and their cities, each with id, pinyin and prefix.
 */
package com.syletro.smarttianyu.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CityInfoModel implements Serializable{

	public String msg;
	public int error;
	public CityInfoData data;

	public static class CityInfoData implements Serializable {
		public ArrayList<Province> lists;
	}

	public static class Province implements Serializable {
		public String province;
		public int isMunci;
		public ArrayList<City> cityList;
	}

	public static class City implements Serializable {
		public String city;
		public int id;
		public String pinyin;
		public String prefix;

		@Override
		public String toString() {
			return "city = " + city + "; id = " + id + "; pinyin = " + pinyin + "; prefix = " + prefix;
		}
	}
}
