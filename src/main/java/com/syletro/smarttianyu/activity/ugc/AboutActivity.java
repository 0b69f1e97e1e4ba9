/*
 * Shows an about screen: onCreate inflates the layout, and initViews sets the title, wires both
 * back controls to onClick (which finishes the screen) and shows the installed version name read
 * from the package manager.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;

public class AboutActivity extends BaseActivity implements  View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {

        ((TextView)findViewById(R.id.topbar_title)).setText("关于");
        findViewById(R.id.topbar_left_back).setOnClickListener(this);
        findViewById(R.id.topbar_left_back_panel).setOnClickListener(this);
        ((TextView)findViewById(R.id.app_version)).setText("Android版本-"+this.getAppVersionName());
        // The listener returns false, so a long press on the icon is not consumed and does nothing
        // here.
        findViewById(R.id.app_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * Returns an empty string if the package lookup fails, in which case the label reads
     * "Android版本-" with nothing after it.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            // ---get the package info---

            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
            default:break;
        }
    }
}
