/*
 * Static helpers that show a toast from a string or a string resource, either with a given Context
 * or with the application instance.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.syletro.smarttianyu.SmartTYApplication;

public class ToastUtil {

    /**
     * Shared by every overload and reset on each call, so a later call never inherits a long
     * duration.
     */
    private static int duration = Toast.LENGTH_SHORT;

    /**
     * 显示消息框
     *
     * @param context Context对象
     * @param msg     需要显示的信息(String类型)
     */
    @Deprecated
    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            duration = Toast.LENGTH_SHORT;
            // Messages over 15 characters stay up longer: a 16-character text gets LENGTH_LONG, a
            // 15-character one LENGTH_SHORT.
            if (msg.length() > 15) {
                duration = Toast.LENGTH_LONG;
            }
            Toast.makeText(context, msg, duration).show();
        }
    }

    /**
     * 显示消息框
     *
     * @param context Context对象
     * @param msgRes  需要显示的信息(资源ID)
     */
    @Deprecated
    public static void showToast(Context context, int msgRes) {
        if (context != null) {
            duration = Toast.LENGTH_SHORT;
            Toast.makeText(context, msgRes, duration).show();
        }
    }

    /**
     * 显示消息框
     *
     * @param msg 需要显示的信息(String类型)
     */
    public static void showToast(String msg) {
        duration = Toast.LENGTH_SHORT;
        // msg must be non-null here, since its length is read with no check; the resource
        // overloads always use the short duration.
        if (msg.length() > 15) {
            duration = Toast.LENGTH_LONG;
        }
        Toast.makeText(SmartTYApplication.getInstance(), msg, duration).show();
    }

    /**
     * 显示消息框
     *
     * @param msgRes 需要显示的信息(资源ID)
     */
    public static void showToast(int msgRes) {
        duration = Toast.LENGTH_SHORT;
        Toast.makeText(SmartTYApplication.getInstance(), msgRes, duration).show();
    }
}
