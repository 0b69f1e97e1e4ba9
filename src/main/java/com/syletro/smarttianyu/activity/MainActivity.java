/*
 * Builds the app's main screen: a pager holding four tab fragments, a bottom bar of four buttons,
 * a runtime permission request on creation, and start-up of the push SDK. onCreate runs initViews
 * before anything else because handleIntent may switch the pager to the personal tab and needs
 * viewPager to exist. Permission results go to the personal-tab fragment. Granted storage or
 * fine-location permissions also start the app storage directory or location updates. Button
 * clicks only move the pager, so onPageSelected is where the tab bar gets recoloured for any page
 * change.
 */
package com.syletro.smarttianyu.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.igexin.sdk.PushManager;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.fragment.DeviceFragment;
import com.syletro.smarttianyu.fragment.HomeFragment;
import com.syletro.smarttianyu.fragment.MinePage;
import com.syletro.smarttianyu.fragment.ProductCatalogFragment;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.StatisticsUtils;
import com.syletro.smarttianyu.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the four main tabs in one pager. Tab indexes 0 to 3 mean the same tab in fragments,
 * onClick, updateTabs and the page-event switch, so reordering one means reordering all of them.
 */
public class MainActivity extends BaseActivity   implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private NoScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private HomeFragment homeFragment;
    private ProductCatalogFragment productFragment;
    private DeviceFragment deviceFragment;
    private MinePage mineFragment;
    private Button homeButton;
    private Button productButton;
    private Button deviceButton;
    private Button mineButton;
    /**
     * Backs the adapter; each list index is the tab position, so entries are inserted at explicit
     * indexes 0 to 3 and getCount returns 4 once initViews has run.
     */
    private List<Fragment> fragments  = new ArrayList<>();
    /**
     * Set from the launch extras in handleIntent and reset straight after it is acted on, so it is
     * true only during that check.
     */
    private boolean fromRegister  = false;
    /**
     * Tab text colours: updateTabs gives selectedColor to the one button matching the current page
     * and normalColor to the other three.
     */
    private   int     normalColor   =   Color.parseColor("#6A6966") ;
    private   int     selectedColor =   Color.parseColor("#DD2E31") ;

    private boolean permissionRequested;//标记权限申请调用过，用于防止多次弹框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated and initViews run before the permission branch, since either
        // path can reach handleIntent, which uses viewPager.
        setContentView(R.layout.activity_main);
        initViews();
      //Android M Runtime Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&!permissionRequested) {
            LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");
            permissionRequested = true;
            List<String> permissionsList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (permissionsList.size()==0) {
                handleIntent();
            } else {
                // Request code 101 is the value onRequestPermissionsResult matches to run
                // handleIntent. The array is sized to the list, so two missing permissions give a
                // two-element array.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 101);
            }
        } else {//不支持权限申请 则走正常逻辑
            LogUtils.logMessage("手机系统版本小于AndroidM正常启动");
            handleIntent();
        }

        //初始话Getui推送SDK 在 MainActivity初始化！！
        PushManager.getInstance().initialize(this.getApplicationContext());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.logMessageWithTag("p","MainActivity收到权限通知:"+requestCode);
        // handleIntent runs once the 101 dialog closes, whatever the user chose, so the from_reg
        // jump does not depend on any grant.
        if (requestCode == 101) {
            handleIntent();
        }
        // Every result, whatever its request code, is passed on to the personal-tab fragment found
        // or created in initViews.
        mineFragment.onRequestPermissionsResult(requestCode , permissions , grantResults);
        // With empty or null arrays there are no grants to act on, so the per-permission work
        // below is skipped.
        if (permissions == null || permissions.length == 0 || grantResults == null
                || grantResults.length == 0){
            return;
        }
        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // outcome. Only storage and fine location trigger follow-up work; phone state has none
        // here.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.getAppStorageDir();
                }
            }
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                   LocationManager.getInstance().start();
                }
            }
        }
    }

    /**
     * Reads the launching intent. The data URI is only logged. A true from_reg extra jumps to tab
     * 3 without animation, which fires onPageSelected and so recolours the tab bar.
     */
    private void handleIntent() {
        if (getIntent().getData() != null) {
            LogUtils.logMessage(getIntent().getData().toString());
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           fromRegister = extras.getBoolean("from_reg", false);
            if (fromRegister) {
                fromRegister = false;
                viewPager.setCurrentItem(3, false);
            }
        }
    }

    private void initViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
        // A limit of 3 keeps the three pages beside the current one alive, so switching between
        // the four tabs does not destroy their fragments.
        viewPager.setOffscreenPageLimit(3);//mainviewpager缓存页面
        homeFragment = new HomeFragment();
        // Explicit indexes keep list order equal to the tab order used by onClick and updateTabs.
        fragments.add(0, homeFragment);
        productFragment = new ProductCatalogFragment();
        fragments.add(1, productFragment);
        deviceFragment = new DeviceFragment();
        fragments.add(2, deviceFragment);
        // After a recreation (e.g. rotation) the pager shows the page the fragment manager restored,
        // under the tag FragmentPagerAdapter gives it; permission results must reach that one.
        mineFragment = (MinePage) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":3");
        // With no restored fragment, as on a first launch, a fresh one is created.
        if (mineFragment == null) {
            mineFragment = new MinePage();
        }
        fragments.add(3, mineFragment);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
        // under that position's tag; otherwise it reuses the existing one.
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
        // Registering this activity keeps tab colours and analytics in step for button clicks and
        // for any other page change.
        viewPager.setOnPageChangeListener(this);

        homeButton = (Button) findViewById(R.id.icon_home);
        productButton = (Button) findViewById(R.id.icon_product);
        deviceButton = (Button) findViewById(R.id.icon_device);
        mineButton = (Button) findViewById(R.id.icon_mine);

        homeButton.setOnClickListener(this);
        productButton.setOnClickListener(this);
        deviceButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);

        // Setting the adapter does not call onPageSelected for the first page, so tab 0 is
        // highlighted here by hand.
        updateTabs(0);
    }

    /**
     * Required by the listener interface; scroll progress needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the tab bar in step with the page at position; the analytics event names that page.
     */
    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
        // Positions outside 0 to 3 send no event.
        switch (position){
            case 0:
                StatisticsUtils.onEvent(this,"page_home");
                break;
            case 1:
                StatisticsUtils.onEvent(this,"page_product");
                break;
            case 2:
                StatisticsUtils.onEvent(this,"page_device");
                break;
            case 3:
                StatisticsUtils.onEvent(this,"page_mine");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Passing false for smoothScroll jumps straight to the page. Tapping the tab already shown
        // fires no page change, so no event is re-sent.
        switch (v.getId()){
            case R.id.icon_home: // 主页
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.icon_product://产品目录
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.icon_device://设备管理
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.icon_mine://个人
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    /**
     * Rewrites all four buttons each time, setting text colour and top compound drawable: the
     * selected pair for position and the normal pair for the rest. For example, 2 gives the device
     * button selectedColor and icon_device_selected. Any other position leaves the bar unchanged.
     */
    private void updateTabs(int position) {
        switch (position){
            case 0:
                homeButton.setTextColor(selectedColor);
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.icon_home_selected),null,null);
                productButton.setTextColor(normalColor);
                productButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_product_normal),null,null);
                deviceButton.setTextColor(normalColor);
                deviceButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_device_normal),null,null);
                mineButton.setTextColor(normalColor);
                mineButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_mine_normal),null,null);
                break;
            case 1:
                homeButton.setTextColor(normalColor);
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_home_normal),null,null);
                productButton.setTextColor(selectedColor);
                productButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.icon_product_selected),null,null);
                deviceButton.setTextColor(normalColor);
                deviceButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_device_normal),null,null);
                mineButton.setTextColor(normalColor);
                mineButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_mine_normal),null,null);
                break;
            case 2:
                homeButton.setTextColor(normalColor);
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_home_normal),null,null);
                productButton.setTextColor(normalColor);
                productButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_product_normal),null,null);
                deviceButton.setTextColor(selectedColor);
                deviceButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_device_selected),null,null);
                mineButton.setTextColor(normalColor);
                mineButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_mine_normal),null,null);
                break;
            case 3:
                homeButton.setTextColor(normalColor);
                homeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_home_normal),null,null);
                productButton.setTextColor(normalColor);
                productButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_product_normal),null,null);
                deviceButton.setTextColor(normalColor);
                deviceButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_device_normal),null,null);
                mineButton.setTextColor(selectedColor);
                mineButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_mine_selected),null,null);
                break;
        }
    }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
          boolean result;
          // Back sends the whole task to the background instead of finishing, so this screen and
          // its fragments stay alive; returning true consumes the key. Other keys get the default
          // handling.
          if (keyCode == KeyEvent.KEYCODE_BACK) {
              moveTaskToBack(true);
              result = true;
          } else {
              result = super.onKeyDown(keyCode, event);
          }
          return result;
      }

}
