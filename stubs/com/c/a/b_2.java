package com.c.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK (session hooks and events). Nothing is sent anywhere: events
 * are kept in a list.
 */
public class b_2 {
    public static final List<String> events = new ArrayList<String>();

    /** Session resume hook (called from onResume). */
    public static void a(Context context) {
    }

    /** Session pause hook (called from onPause). */
    public static void b(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }
}
