/*
 * Hosts a TalentFragment in the content area of the recruitment layout and shows LocationManager's
 * current city in the top bar. When that city differs from the one shown before the screen was
 * last left, it asks the fragment to reload. Tapping the city opens CitySelectActivity, and the
 * new value is read in onResume on return.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.fragment.TalentFragment;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.util.LogUtils;

/**
 * The talent list for company accounts: hosts a single TalentFragment, with a city picker that
 * triggers a reload when the city changes (the same shape as RecruitmentActivity).
 */
public class TalentsActivity extends BaseActivity implements View.OnClickListener {
    private TalentFragment talentFragment;
    private TextView cityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recruitment layout is reused, so it must keep the top-bar ids and the content
        // container used below.
        setContentView(R.layout.activity_recruitment);
        setupViews();
    }

    private void setupViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("人才信息");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        cityView = (TextView) findViewById(R.id.topbar_city);
        cityView.setVisibility(View.VISIBLE);
        cityView.setOnClickListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        talentFragment = new TalentFragment();
        // replace puts the fragment into R.id.content; talentFragment is kept so onResume can call
        // reload on it.
        ft.replace(R.id.content, talentFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cityView alone remembers the previous city; the first resume only fills it in.
        String lastCity = cityView.getText().toString().trim();
        // LocationManager's city must not be null here, as equals is called on it next.
        cityView.setText(LocationManager.getInstance().city);
        // Example: the shown city is A and the picker sets B, so on return lastCity is A, B
        // differs, and the list reloads; returning with A again skips the reload.
        if (!TextUtils.isEmpty(lastCity) && !LocationManager.getInstance().city.equals(lastCity)) {
            LogUtils.logMessage("检测到城市切换");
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
            case R.id.topbar_city:
                startActivity(new Intent(this, CitySelectActivity.class));
                break;
        }
    }
}
