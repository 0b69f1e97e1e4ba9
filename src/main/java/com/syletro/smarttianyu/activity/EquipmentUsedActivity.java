/*
 * Shows sale and rental equipment as two swipeable pages, each an EquipmentListFragment with its
 * own type, under two tabs with indicator images. A tap on a tab moves the ViewPager, and
 * onPageSelected keeps the indicators in step when the user swipes instead. The search icon reads
 * the current page to choose search_type 2 or 3. Tab taps, swipes and search all rely on page 0
 * being sale and page 1 being rental.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.fragment.EquipmentListFragment;

import java.util.ArrayList;
import java.util.List;

public class EquipmentUsedActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Kept for the activity's lifetime. The adapter serves pages straight from this list, so its
     * size sets the page count.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private ImageView searchButton;

    private View sellTab;
    private View rentTab;

    private ImageView sellIndicator;
    private ImageView rentIndicator;

    @Override
    protected void onCreate(Bundle savedInsatnceState) {

        super.onCreate(savedInsatnceState);

        setContentView(R.layout.activity_equipment_used);


        initViews();

    }


    private void initViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText(R.string.equipments_uesd);
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        searchButton = (ImageView) findViewById(R.id.topbar_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        sellTab = findViewById(R.id.equipment_sell);
        sellTab.setOnClickListener(this);

        rentTab = findViewById(R.id.equipment_rent);
        rentTab.setOnClickListener(this);

        // Only one of the two indicators is visible at a time; onClick and onPageSelected each
        // hide one and show the other.
        sellIndicator = (ImageView) findViewById(R.id.equipment_sell_indiactor);
        rentIndicator = (ImageView) findViewById(R.id.equipment_rent_indiactor);


        viewPager = (ViewPager) findViewById(R.id.equipments_uesd_viewpager);

        // page 0: equipment for sale (type 2), page 1: rental equipment (type 3)
        EquipmentListFragment sellFragment = new EquipmentListFragment();
        Bundle sellBundle = new Bundle();
        sellBundle.putInt("type", 2);
        sellFragment.setArguments(sellBundle);
        // List order fixes the page indices. onClick, onPageSelected and the search all assume index 0 is
        // sale and index 1 is rental.
        fragments.add(sellFragment);
        
        EquipmentListFragment rentFragment = new EquipmentListFragment();
        Bundle rentBundle = new Bundle();
        rentBundle.putInt("type", 3);
        rentFragment.setArguments(rentBundle);
        fragments.add(rentFragment);
        
        // FragmentPagerAdapter keeps the pages it has created in the fragment manager, so getItem
        // is called only for a page the manager does not already hold.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Registers this activity for page changes, and only onPageSelected does any work.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;

            case R.id.equipment_sell:
                // Indicators are set here directly as well as in onPageSelected, so a tap marks the chosen
                // tab at once.
                viewPager.setCurrentItem(0);
                rentIndicator.setVisibility(View.GONE);
                sellIndicator.setVisibility(View.VISIBLE);
                break;

            case R.id.equipment_rent:
                viewPager.setCurrentItem(1);
                sellIndicator.setVisibility(View.GONE);
                rentIndicator.setVisibility(View.VISIBLE);
                break;

            case R.id.topbar_search:
                Intent intent = new Intent(this, SearchActivity.class);

                Bundle bundle = new Bundle();
                // After swiping to the rental page, getCurrentItem returns 1, so the search opens
                // with search_type 3.
                if (viewPager.getCurrentItem() == 0) {
                    bundle.putInt("search_type", 2);
                } else {
                    bundle.putInt("search_type", 3);
                }
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Any index other than 0 counts as rental, which matches the two-page list.
        if (i == 0) {
            rentIndicator.setVisibility(View.GONE);
            sellIndicator.setVisibility(View.VISIBLE);
        } else {
            sellIndicator.setVisibility(View.GONE);
            rentIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
