package com.common.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for a small toast helper library.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
