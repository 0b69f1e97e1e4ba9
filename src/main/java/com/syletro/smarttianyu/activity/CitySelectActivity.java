/*
 * Lets the user pick a city by fuzzy search, by tapping a hot city in a grid, or by tapping a
 * province. Each path stores the chosen name through LocationManager.getInstance().setCity and
 * closes the screen. initViews loads the city data from CityListLoader once and splits it into the
 * hot-city list and the province list, which the grid, the province adapter and search then read.
 * The search overlay shows only while the text field has focus. Non-municipal provinces open
 * CityActivity with request code 800, and a 900 result closes this screen too.
 */
package com.syletro.smarttianyu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.adapter.CityAdapter;
import com.syletro.smarttianyu.adapter.ProvinceAdapter;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.model.CityInfoModel;
import com.syletro.smarttianyu.model.CityInfoModel.City;
import com.syletro.smarttianyu.model.CityInfoModel.Province;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.CityListLoader;
import com.syletro.smarttianyu.widget.FillingListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Search results; this list is kept GONE whenever the adapter holds no cities.
	 */
	private ListView resultList;
	private EditText cityEdit;
	private GridLayout hotCityGrid;
	private FillingListView provinceList;

	private View searchContainer;
	private CityAdapter searchAdapter;

	private CityInfoModel cityData;

	/**
	 * Every entry from the loaded data except the one named "hot". Search and the province list
	 * both read only this list, so search finds a hot city only if it also appears under a
	 * province.
	 */
	private ArrayList<Province> provinces;
	/**
	 * City list of the entry whose province is "hot"; if several such entries exist, the last one
	 * wins.
	 */
	private ArrayList<City> hotCities;
	private ProvinceAdapter provinceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
		((TextView) findViewById(R.id.topbar_title)).setText("城市选择");

		searchContainer = findViewById(R.id.search_container);
		resultList = (ListView) findViewById(R.id.result_list);
		searchAdapter = new CityAdapter(this);
		resultList.setAdapter(searchAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = (City) searchAdapter.getItem(position);
				String cityName = city.city;
				LocationManager.getInstance().setCity(cityName);
				finish();
			}

		});
		if (searchAdapter.getCount() == 0) {
			resultList.setVisibility(View.GONE);
		}

		// cityEdit is assigned further down, which works because this listener reads it only on a
		// touch, after initViews has returned. While the field is focused, the touch is consumed
		// to dismiss the search; clearing focus also fires the focus listener that hides this
		// container.
		searchContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cityEdit.hasFocus()) {
					cityEdit.setText("");
					cityEdit.clearFocus();
					hideKeyboard();
					return true;
				}

				return false;
			}
		});

		cityEdit = (EditText) findViewById(R.id.city_edit);
		cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The overlay and its translucent dark tint exist only while the field is focused.
				if (hasFocus) {
					searchContainer.setVisibility(View.VISIBLE);
					searchContainer.setBackgroundColor(0x33000000);
				} else {
					searchContainer.setVisibility(View.GONE);
					searchContainer.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
		cityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Lower-casing makes typed capitals match lower-case text, but the regex match
				// itself stays case-sensitive.
				String key = s.toString().toLowerCase();

				// Build a fuzzy pattern: each typed character may be followed by anything
				char[] cs = key.toCharArray();
				// For example, typing "bj" gives "b(.*?)j(.*?)", which finds "beijing" because b
				// and j appear in that order. An empty field gives an empty pattern, and search
				// returns no cities for it.
				String newKey = "";
				for (int i = 0; i < cs.length; i++) {
					newKey += cs[i];
					newKey += "(.*?)";
				}

				searchAdapter.setCities(search(newKey));
				if (searchAdapter.getCount() == 0) {
					resultList.setVisibility(View.GONE);
				} else {
					resultList.setVisibility(View.VISIBLE);
				}
			}
		});

		provinceList = (FillingListView) findViewById(R.id.province_list);
		cityData = CityListLoader.getInstance().getCityInfo();

		provinces = new ArrayList<Province>();
		for (int i = 0; i < cityData.data.lists.size(); i++) {
			if ("hot".equals(cityData.data.lists.get(i).province)) {
				hotCities = cityData.data.lists.get(i).cityList;
			} else {
				provinces.add(cityData.data.lists.get(i));
			}
		}

		hotCityGrid = (GridLayout) findViewById(R.id.hot_city);
		// Four columns across the screen width less 14dp: on a 1080-pixel screen where 14dp is 42
		// pixels, each cell is (1080 - 42) / 4 = 259 pixels wide.
		int itemWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(14)) / 4;
		int itemHeight = AppUtils.dpToPx(50);
		for (int i = 0; i < hotCities.size(); i++) {
			View item = LayoutInflater.from(this).inflate(
					R.layout.item_city_grid, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
			item.setLayoutParams(new GridLayout.LayoutParams(lp));
			((TextView) item.findViewById(R.id.gridlayout_content))
					.setText(hotCities.get(i).city);
			// The tag carries the index into hotCities, so the shared click code can look the city
			// up.
			item.setTag(i);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idx = (Integer) v.getTag();
					String city = hotCities.get(idx).city;
					LocationManager.getInstance().setCity(city);
					finish();
				}
			});
			// Items at index 4 and after lose their divider.
			if (i > 3) {
				item.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			hotCityGrid.addView(item);
		}
		provinceAdapter = new ProvinceAdapter(this, provinces);
		provinceList.setAdapter(provinceAdapter);

		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on header views are ignored.
				if (position >= provinceList.getHeaderViewsCount()) {
					Province province = provinces.get(position);
					// An isMunci value of 1 selects the province's first city directly, with no
					// second screen.
					if (province.isMunci == 1) {
						String cityName = province.cityList.get(0).city;
						LocationManager.getInstance().setCity(cityName);
						finish();
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("province", province);
						Intent intent = new Intent(CitySelectActivity.this,
								CityActivity.class);
						intent.putExtras(bundle);
						// Request code 800 is matched in onActivityResult.
						startActivityForResult(intent, 800);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_back_panel:
		case R.id.topbar_left_back:
			finish();
			break;
		}
	}

	/**
	 * Matches the pattern against each city in provinces, in province order. The city name is
	 * tried first and the pinyin only when the name fails, so each city is added at most once. A
	 * typed regex metacharacter can make compile throw; the exception is caught and the list built
	 * so far, here empty, is returned.
	 */
	private ArrayList<City> search(String key) {
		ArrayList<CityInfoModel.City> result = new ArrayList<CityInfoModel.City>();
		try {
			Pattern pt = Pattern.compile(key);
			if (null == pt || TextUtils.isEmpty(key)) {
				return result;
			}
			for (int i = 0; i < provinces.size(); i++) {
				for (int j = 0; j < provinces.get(i).cityList.size(); j++) {
					CityInfoModel.City city = provinces.get(i).cityList.get(j);
					Matcher mc = pt.matcher(city.city);
					if (mc.find()) {
						result.add(city);
					} else {
						mc = pt.matcher(city.pinyin);
						if (mc.find()) {
							result.add(city);
						}
					}
				}
			}

		} catch (Exception e) {
			e.toString();
		}
		return result;
	}

	/**
	 * Any failure, such as having no focused view, is swallowed and the keyboard stays as it was.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 900 result for request 800 closes this screen as well; any other result leaves the
		// picker open.
		if (requestCode == 800 && resultCode == 900) {
			finish();
		}
	}
}
