package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's map view: an empty FrameLayout that owns a BaiduMap and keeps
 * the last lifecycle call it was given ("resume", "pause" or "destroy").
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    public String state;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        state = "resume";
    }

    public void onPause() {
        state = "pause";
    }

    public void onDestroy() {
        state = "destroy";
    }
}
