/*
 * Shows one company, looked up through CompanyDao by the intent's id, as two swipeable pages: its
 * product list and its detail. Both fragments receive the company's name and id. A tap on either
 * tab panel moves the pager, and both taps and swipes keep exactly one of the two indicator images
 * visible.
 */
package com.syletro.smarttianyu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.database.CompanyDao;
import com.syletro.smarttianyu.fragment.CompanyDetailFragment;
import com.syletro.smarttianyu.fragment.CompanyProductsFragment;
import com.syletro.smarttianyu.model.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Starts as an empty Company, so the fragment bundle can still be built when the intent has no
	 * extras.
	 */
	private Company company = new Company();

	private View productPanel;
	private View descPanel;
	private ImageView productIndicator;
	private ImageView descIndicator;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter pagerAdapter;

	private String companyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		readIntent();
		initViews();
	}

	private void readIntent() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, companyId stays null and the empty default company is used.
		if (bundle != null) {
			companyId = bundle.getString("id");
			company = CompanyDao.getInstance().getById(companyId);
		}
	}

	private void initViews() {
		findViewById(R.id.topbar_left_back).setOnClickListener(this);
		findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

		productPanel = findViewById(R.id.brand_product_panel);
		productPanel.setOnClickListener(this);
		descPanel = findViewById(R.id.brand_desc_panel);
		descPanel.setOnClickListener(this);

		productIndicator = (ImageView) findViewById(R.id.brand_product_indiactor);
		descIndicator = (ImageView) findViewById(R.id.brand_desc_indiactor);

		viewPager = (ViewPager) findViewById(R.id.device_viewpager);

		CompanyProductsFragment productFragment = new CompanyProductsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("compName", company.getName());
		bundle.putString("compId", company.getId());
		productFragment.setArguments(bundle);
		// Order matters here: onClick and onPageSelected below assume the product list is at 0 and the
		// detail at 1.
		fragments.add(productFragment);

		CompanyDetailFragment detailFragment = new CompanyDetailFragment();
		// This reuses the product fragment's bundle, so both pages get the same compName and
		// compId.
		detailFragment.setArguments(bundle);
		fragments.add(detailFragment);

		// The pager serves the fixed two-page list.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_back_panel:
		case R.id.topbar_left_back:
			finish();
			break;
		// Tab taps set the indicators themselves and also move the pager; a swipe relies on
		// onPageSelected instead.
		case R.id.brand_product_panel:
			viewPager.setCurrentItem(0);
			descIndicator.setVisibility(View.GONE);
			productIndicator.setVisibility(View.VISIBLE);
			break;
		case R.id.brand_desc_panel:
			viewPager.setCurrentItem(1);
			productIndicator.setVisibility(View.GONE);
			descIndicator.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any page other than 0 counts as the detail page, which holds while there are only two
		// pages.
		if (position == 0) {
			descIndicator.setVisibility(View.GONE);
			productIndicator.setVisibility(View.VISIBLE);
		} else {
			productIndicator.setVisibility(View.GONE);
			descIndicator.setVisibility(View.VISIBLE);
		}
	}
}
