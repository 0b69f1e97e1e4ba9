/*
 * Shares a web page link to WeChat from a full-screen popup menu. showShareMenu first checks that
 * the WeChat app is installed and shows a toast otherwise; then it inflates a menu with a close
 * button and two share buttons. Both share buttons build the same webpage message from the extras
 * Bundle and differ only in the target scene, a chat session or the timeline. The thumbnail comes
 * from the image loader's memory cache, cut to 100 by 100, or from the launcher icon, and
 * compressBitmap turns it into PNG bytes.
 */
package com.syletro.smarttianyu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 微信分享
 */
public class WechatShare {

    /**
     * 显示分享菜单
     *
     * @param context 上下文
     * @param view    视图
     * @param extras  数据
     */
    public static void showShareMenu(final Context context, View view, final Bundle extras) {
        // wxApi is the application-wide WeChat API object; without the app installed no menu is
        // shown at all.
        if (!SmartTYApplication.getInstance().wxApi.isWXAppInstalled()) {
            ToastUtil.showToast("\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1,\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1!");
        } else {
            View contentView = LayoutInflater.from(context).inflate(R.layout.activity_share, null);
            // Full-screen and focusable, so the menu takes input until a button or an outside
            // touch closes it.
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A background drawable is what lets the popup be dismissed by touches outside it and
            // by Back.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            //关闭
            contentView.findViewById(R.id.share_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            //分享好友
            contentView.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // A null Bundle sends nothing; the popup is already closed at this point.
                    if (extras == null) {
                        popupWindow.dismiss();
                        return;
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    // Bundle keys read: h5 is the page URL, title falls back to the app name, desc
                    // falls back to an empty string, and image is a URI looked up in the image
                    // cache.
                    webpage.webpageUrl = extras.getString("h5", "http://www.baidu.com");
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = extras.getString("title", context.getString(R.string.app_name));
                    msg.description = extras.getString("desc", "");
                    Bitmap bitmap = null;
                    String img = extras.getString("image");
                    // No image URI means the launcher icon becomes the thumbnail.
                    if (TextUtils.isEmpty(img))
                        msg.thumbData = compressBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);
                    else {
                        // Only the in-memory cache is searched, so an image that is not held there
                        // yields an empty list and a null bitmap.
                        List<Bitmap> list = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(img, ImageLoader.getInstance().getMemoryCache());
                        bitmap = list.size() > 0 ? list.get(0) : null;
                        // Crops and scales to a 100 by 100 thumbnail; a null source gives null,
                        // which selects the launcher icon below.
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                        if (bitmap == null)
                            msg.thumbData = compressBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);
                        else
                            msg.thumbData = compressBitmap(bitmap, true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = generateTransaction("webpage");
                    req.message = msg;
                    // WXSceneSession sends to a single chat; the timeline handler differs only in
                    // its scene and its log text.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    LogUtils.logMessage("\u53d1\u7ed9\u597d\u53cb\u7ed3\u679c:" + SmartTYApplication.getInstance().wxApi.sendReq(req));
                }
            });
            //分享朋友圈
            contentView.findViewById(R.id.share_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (extras == null) {
                        popupWindow.dismiss();
                        return;
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = extras.getString("h5", "http://www.baidu.com");
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = extras.getString("title", context.getString(R.string.app_name));
                    msg.description = extras.getString("desc", "");
                    Bitmap bitmap = null;
                    String img = extras.getString("image");
                    if (TextUtils.isEmpty(img))
                        msg.thumbData = compressBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);
                    else {
                        List<Bitmap> list = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(img, ImageLoader.getInstance().getMemoryCache());
                        bitmap = list.size() > 0 ? list.get(0) : null;

                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                        if (bitmap == null)
                            msg.thumbData = compressBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), true);
                        else
                            msg.thumbData = compressBitmap(bitmap, true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = generateTransaction("webpage");
                    req.message = msg;
                    // WXSceneTimeline posts to the user's timeline instead of a chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    LogUtils.logMessage("\u5206\u4eab\u5230\u670b\u53cb\u5708:" + SmartTYApplication.getInstance().wxApi.sendReq(req));
                }
            });
        }
    }

    /**
     * Prefix plus the current time in milliseconds, for example "webpage" followed by the clock
     * value; two calls in the same millisecond give the same string.
     */
    private static String generateTransaction(String type) {

        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the whole bitmap as PNG bytes; bitmap must be non-null, and with isRecycle true it
     * is recycled afterwards, so callers must not draw or reuse it.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (isRecycle)
            bitmap.recycle();
        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, so the bytes taken above stay valid.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
