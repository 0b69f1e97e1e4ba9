/*
 * Shows a two-page pager of job postings and talents, with a city picker in the top bar. onResume
 * compares the text the city view last showed with LocationManager's current city and reloads both
 * fragments when they differ. Tapping the city opens CitySelectActivity, and the check on return
 * picks up the choice.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.fragment.RecruitmentFragment;
import com.syletro.smarttianyu.fragment.TalentFragment;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecruitNotAuthActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private View recruitPanel, talentPanel;
    private ImageView recruitIndicator, talentIndicator;
    private List<Fragment> fragments = new ArrayList<>();
    private RecruitmentFragment recruitFragment;
    private TalentFragment talentFragment;
    private TextView cityView;
    /**
     * Only meaningful inside onResume, where it holds the city shown before the view is updated.
     */
    private String lastCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_notauth);
        setupViews();
    }


    private void setupViews() {
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        cityView = (TextView) findViewById(R.id.topbar_city);
        cityView.setOnClickListener(this);


        recruitPanel = findViewById(R.id.recruit_panel);
        recruitPanel.setOnClickListener(this);
        talentPanel = findViewById(R.id.talent_panel);
        talentPanel.setOnClickListener(this);
        recruitIndicator = (ImageView) findViewById(R.id.recruit_indiactor);
        talentIndicator = (ImageView) findViewById(R.id.talent_indiactor);
        viewPager = (ViewPager) findViewById(R.id.device_viewpager);

        // After a recreation (e.g. rotation) the pager shows the pages the fragment manager
        // restored, under the tags FragmentPagerAdapter gives them; reloads must reach those.
        recruitFragment = (RecruitmentFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.device_viewpager + ":0");
        // A new instance is made only when none was restored, so the reference always matches the
        // page actually displayed.
        if (recruitFragment == null) {
            recruitFragment = new RecruitmentFragment();
        }
        fragments.add(recruitFragment);

        talentFragment = (TalentFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.device_viewpager + ":1");
        if (talentFragment == null) {
            talentFragment = new TalentFragment();
        }
        fragments.add(talentFragment);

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
    protected void onResume() {
        super.onResume();
        // The old text must be read before the next line overwrites it. For example, if the view
        // shows city A and the user picks B, then on return lastCity is A, the view becomes B, and
        // both lists reload.
        lastCity = cityView.getText().toString().trim();
        cityView.setText(LocationManager.getInstance().city);
        // An empty previous value means no reload, so if the view starts empty the first resume
        // never triggers one.
        if (!TextUtils.isEmpty(lastCity) && !LocationManager.getInstance().city.equals(lastCity)) {
            LogUtils.logMessage("检测到城市切换");
            // Both fragments reload, not just the visible one, since the pager keeps the other
            // page alive too.
            recruitFragment.reload();
            talentFragment.reload();

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_back_panel:
            case R.id.topbar_left_back:
                finish();
                break;
            case R.id.recruit_panel:
                viewPager.setCurrentItem(0);
                talentIndicator.setVisibility(View.GONE);
                recruitIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.talent_panel:
                viewPager.setCurrentItem(1);
                recruitIndicator.setVisibility(View.GONE);
                talentIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.topbar_city:
                Intent intent = new Intent(this, CitySelectActivity.class);
                startActivity(intent);
                break;
            case R.id.positiveButton:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the recruitment page and any other position is the talent page.
        if (position == 0) {
            talentIndicator.setVisibility(View.GONE);
            recruitIndicator.setVisibility(View.VISIBLE);
        } else {
            recruitIndicator.setVisibility(View.GONE);
            talentIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
