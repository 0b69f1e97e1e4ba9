/*
 * Hosts one RecruitmentFragment in the content container under a top bar with a city picker.
 * onResume compares the previously shown city text with LocationManager's city and reloads the
 * fragment when they differ, so a city picked in CitySelectActivity takes effect on return.
 */
package com.syletro.smarttianyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.fragment.RecruitmentFragment;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.util.LogUtils;

public class RecruitmentActivity extends BaseActivity implements View.OnClickListener {
    private RecruitmentFragment recruitFragment;
    private TextView cityView;
    private String lastCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment);
        setupViews();
    }


    private void setupViews() {
        ((TextView) findViewById(R.id.topbar_title)).setText("找工作");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);

        cityView = (TextView) findViewById(R.id.topbar_city);
        cityView.setVisibility(View.VISIBLE);
        cityView.setOnClickListener(this);

        // Uses replace rather than add, so a fragment restored into the container after a
        // recreation is swapped out and recruitFragment always points at the one shown.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        recruitFragment = new RecruitmentFragment();
        ft.replace(R.id.content, recruitFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read before the next line overwrites the view; a previously empty value skips the
        // reload.
        lastCity = cityView.getText().toString().trim();
        cityView.setText(LocationManager.getInstance().city);
        if (!TextUtils.isEmpty(lastCity) && !LocationManager.getInstance().city.equals(lastCity)) {
            LogUtils.logMessage("检测到城市切换");
            recruitFragment.reload();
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
                Intent intent = new Intent(this, CitySelectActivity.class);
                startActivity(intent);
                break;
        }
    }
}
