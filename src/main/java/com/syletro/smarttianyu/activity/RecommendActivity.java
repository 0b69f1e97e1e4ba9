/*
 * Hosts a three-page pager: two RecommendProductsFragment pages (types 10 and 9) and a
 * DealerListFragment (type 12), each given the session's selected product code. Tapping a tab
 * panel or swiping both switch pages, and an indicator image under the matching tab marks the
 * current one. The "page" extra picks the starting tab, applied in onResume.
 */
package com.syletro.smarttianyu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.fragment.DealerListFragment;
import com.syletro.smarttianyu.fragment.RecommendProductsFragment;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private View hotPanel, newPanel, dealerPanel;
    private ImageView hotIndicator, newIndicator, dealerIndicator;
    /**
     * Defaults to 0, the first page, when no extras are passed.
     */
    private int initialPage;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        readPageFromIntent();
        setupPager();
    }

    private void readPageFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initialPage = bundle.getInt("page");
        }
    }

    private void setupPager() {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        hotPanel = findViewById(R.id.hot_panel);
        hotPanel.setOnClickListener(this);
        newPanel = findViewById(R.id.new_panel);
        newPanel.setOnClickListener(this);
        dealerPanel = findViewById(R.id.dealer_panel);
        dealerPanel.setOnClickListener(this);
        hotIndicator = (ImageView) findViewById(R.id.hot_indiactor);
        newIndicator = (ImageView) findViewById(R.id.new_indiactor);
        dealerIndicator = (ImageView) findViewById(R.id.dealer_indiactor);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page alive while any one is shown, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);

        RecommendProductsFragment hotProductFragment = new RecommendProductsFragment();
        Bundle data = new Bundle();
        // The product code is read once at setup, so later changes to selectedProductCode are not
        // seen until the activity is created again.
        data.putString("productCode", UserSession.getInstance().selectedProductCode);
        data.putInt("type", 10);
        hotProductFragment.setArguments(data);
        fragments.add(hotProductFragment);

        RecommendProductsFragment newProductFragment = new RecommendProductsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("productCode", UserSession.getInstance().selectedProductCode);
        bundle2.putInt("type", 9);
        newProductFragment.setArguments(bundle2);
        fragments.add(newProductFragment);

        DealerListFragment dealerProductListFragment = new DealerListFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("productCode", UserSession.getInstance().selectedProductCode);
        bundle3.putInt("type", 12);
        dealerProductListFragment.setArguments(bundle3);
        fragments.add(dealerProductListFragment);

        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment under
        // its tag for that position; after a recreation, the restored fragments are shown instead
        // of the ones in this list.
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
        // Keeps the indicators in step when the user swipes instead of tapping a tab.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen jumps to the starting tab again. If
        // the pager is already on that page, onPageSelected does not fire and the indicators keep
        // their current state.
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
            case R.id.dealer_panel:
                // The indicators are set directly here; setCurrentItem to another page also fires
                // onPageSelected, which sets the same state.
                viewPager.setCurrentItem(2);
                hotIndicator.setVisibility(View.GONE);
                newIndicator.setVisibility(View.GONE);
                dealerIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.hot_panel:
                viewPager.setCurrentItem(0);
                newIndicator.setVisibility(View.GONE);
                dealerIndicator.setVisibility(View.GONE);
                hotIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.new_panel:
                viewPager.setCurrentItem(1);
                hotIndicator.setVisibility(View.GONE);
                dealerIndicator.setVisibility(View.GONE);
                newIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 or 1 is treated as the dealer tab.
        if (position == 0) {
            newIndicator.setVisibility(View.GONE);
            dealerIndicator.setVisibility(View.GONE);
            hotIndicator.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            hotIndicator.setVisibility(View.GONE);
            dealerIndicator.setVisibility(View.GONE);
            newIndicator.setVisibility(View.VISIBLE);
        } else {
            hotIndicator.setVisibility(View.GONE);
            newIndicator.setVisibility(View.GONE);
            dealerIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
