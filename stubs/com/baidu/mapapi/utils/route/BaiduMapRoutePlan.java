package com.baidu.mapapi.utils.route;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's hand-over to the Baidu Map app. That app is not installed
 * here: the request is kept in lastOption and the call fails as it does without the app.
 */
public class BaiduMapRoutePlan {
    public static RouteParaOption lastOption;

    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        lastOption = option;
        throw new IllegalStateException("Baidu Map app is not installed");
    }
}
