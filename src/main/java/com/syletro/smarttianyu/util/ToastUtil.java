package com.syletro.smarttianyu.util;

import android.content.Context;

import com.common.toast.ToastHelper;

public class ToastUtil {

    /**
     * Passes the call through to ToastHelper with the same context and message.
     */
    public static void showToast(Context context, String message) {
        ToastHelper.show(context, message);
    }
}
