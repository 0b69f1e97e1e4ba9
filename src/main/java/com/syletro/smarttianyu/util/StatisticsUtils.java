package com.syletro.smarttianyu.util;

import android.content.Context;

/**
 * Records a user event with the analytics SDK.
 */
public class StatisticsUtils {

    public static void onEvent(Context context, String eventId) {
        com.c.a.b_2.onEvent(context, eventId);
    }
}
