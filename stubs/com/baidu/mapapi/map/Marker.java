package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker: the options it was added with.
 */
public class Marker {
    public final LatLng position;
    public final BitmapDescriptor icon;
    public final int zIndex;
    public final String title;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
        title = options.title;
    }
}
