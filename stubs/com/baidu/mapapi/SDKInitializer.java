package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer. There is no map engine here, so it does nothing.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
