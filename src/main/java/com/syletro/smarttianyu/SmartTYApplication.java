/*
 * Application singleton that, once the process is created, stores itself for static access and
 * sets itself as the VisibilityTracker's listener. It then installs the crash handler, configures
 * the shared image loader, registers the WeChat API and initialises the Baidu map SDK. Location
 * tracking follows app visibility: onResume starts locating and onStop stops it. It also holds a
 * public list of push listeners that other code adds to and removes from.
 */
package com.syletro.smarttianyu;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syletro.smarttianyu.crash.CrashHandler;
import com.syletro.smarttianyu.lifecycle.LifecycleListener;
import com.syletro.smarttianyu.lifecycle.VisibilityTracker;
import com.syletro.smarttianyu.location.LocationManager;
import com.syletro.smarttianyu.push.PushMessageListener;
import com.syletro.smarttianyu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartTYApplication extends Application implements LifecycleListener{
    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the application
     * has been created.
     */
    private static SmartTYApplication instance;
    /**
     * A plain ArrayList with no synchronisation: adding the same listener twice stores it twice,
     * and remove drops only the first match.
     */
    public List<PushMessageListener> pushListeners = new ArrayList<PushMessageListener>();

    public IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so getInstance already returns this object while the
        // calls below run.
        instance = this;

        // Registers this object as the tracker's LifecycleListener; the onStart, onStop and
        // onResume overrides below are those callbacks.
        VisibilityTracker.getInstance().setListener(this);
        CrashHandler.getInstance().init(this);
        initImageLoader();

        // Init WeChat SDK
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initBaiduMap();
    }

    public static SmartTYApplication getInstance() {
        return instance;
    }

    private void initImageLoader() {
        // These become the default options for every displayImage call that passes none: a
        // placeholder while loading, plus memory and disk caching.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_downloading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // LIFO makes the most recently queued image requests load first. Only one decoded size per
        // URI is kept in memory, and disk cache files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initBaiduMap(){
        SDKInitializer.initialize(this);

        // Runtime permissions exist from API 23 on; below that they are granted at install, so
        // locating starts without a check. On 23 and above, locating starts here only if fine
        // location is already granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // permission denied
            } else {
                LocationManager.getInstance().start();
            }
        } else {
            LocationManager.getInstance().start();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        LogUtils.logMessage("App进入后台");
        // onStop and onResume form the pair that pauses and resumes location updates; onStart adds
        // nothing to this.
        LocationManager.getInstance().stopLocating();
    }

    @Override
    public void onResume() {
        LogUtils.logMessage("App进入前台");
        LocationManager.getInstance().startLocating();
    }

    public void addPushListener(PushMessageListener pushListener){
        pushListeners.add(pushListener);
    }

    public void removePushListener(PushMessageListener pushListener){
        pushListeners.remove(pushListener);
    }

}
