/*
 * Handles broadcasts from the push SDK by branching on the integer "action" extra. For payload
 * broadcasts it sends a feedback receipt and parses the bytes as JSON into a PushMsg. It then
 * shows a notification that opens a web view, hands the message to every listener registered on
 * the application, and stores it in the database. Client id, online state and tag-setting results
 * are only logged. The notification manager is fetched once and kept in a field for later
 * broadcasts.
 */
package com.syletro.smarttianyu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushManager;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.activity.CommonWebViewActivity;
import com.syletro.smarttianyu.database.PushMsgDao;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.model.PushMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收个推消息，payload 字段中为推送的消息内容
 */
@SuppressWarnings("deprecation")
public class SmartTYMessageReciver extends BroadcastReceiver {

    public static StringBuilder logBuilder = new StringBuilder();

    private NotificationManager notificationManager;

    public SmartTYMessageReciver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Fetched lazily from the application context on the first broadcast, since
        // showNotification relies on this field being set.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) SmartTYApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle extras = intent.getExtras();
        LogUtils.logMessageWithTag("clientid", "onReceive() action=" + extras.getInt("action"));

        // The same "action" extra picks the branch below. Values with no case fall to default and
        // are ignored.
        switch (extras.getInt("action")) {
            // Payload branch: the receipt is sent first, whether or not a payload is present or
            // parses.
            case 10001:
                // 获取透传数据
                byte[] payload = extras.getByteArray("payload");

                String taskid = extras.getString("taskid");
                String messageid = extras.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                LogUtils.logMessageWithTag("clientid", "第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    LogUtils.logMessageWithTag("clientid", "receiver payload : " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The id is the current time in whole seconds, so 1,234,567,890 ms gives
                        // "1234567". It is both the stored message id and, parsed back to int, the
                        // notification and PendingIntent request code. Two messages in the same
                        // second therefore share an id, and the later notification replaces the
                        // earlier one.
                        String id = String.valueOf(System.currentTimeMillis() / 1000);
                        // optString returns an empty string for a missing key, so a payload
                        // lacking any of these fields still produces a message with empty text.
                        String title = jsonObject.optString("title");
                        String content = jsonObject.optString("content");
                        String url = jsonObject.optString("url");
                        String date = jsonObject.optString("date");

                        PushMsg pushMsg = new PushMsg();
                        pushMsg.setId(id);
                        pushMsg.setTitle(title);
                        pushMsg.setContent(content);
                        pushMsg.setUrl(url);
                        pushMsg.setDate(date);

                        // Notification first, then in-app listeners, then storage. Only the
                        // JSONObject constructor can throw here, so a malformed payload skips all
                        // three.
                        showNotification(id, title, content, url);
                        notifyListeners(pushMsg);
                        PushMsgDao.getInstance().insertPushMsg(pushMsg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = extras.getString("clientid");
                LogUtils.logMessageWithTag("clientid", "获取clientid，上传到自己的server:" + cid);
                break;

            case 10007:
                // Online-state broadcasts carry a boolean that is only logged.
                boolean online = extras.getBoolean("onlineState");
                LogUtils.logMessageWithTag("clientid", "online = " + online);
                break;

            case 10009:
                String sn = extras.getString("sn");
                String code = extras.getString("code");
                // Tag-setting result: the default text covers any code not matched below. The
                // mapped message is only logged alongside the raw code.
                String msg = "设置标签失败, 未知异常";
                // The code arrives as a string and is parsed to an int before matching.
                switch (Integer.valueOf(code)) {
                    case 0:
                        msg = "设置标签成功";
                        break;

                    case 20001:
                        msg = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        msg = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        msg = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        msg = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        msg = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        msg = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        msg = "还未登陆成功";
                        break;

                    case 20009:
                        msg = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        msg = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }
                LogUtils.logMessageWithTag("clientid", "settag result sn = " + sn + ", code = " + code);
                LogUtils.logMessageWithTag("clientid", "settag result sn = " + msg);
                break;

            default:
                break;
        }
    }

    private void notifyListeners(PushMsg pushMsg) {
        // Walks the application's shared pushListeners list by index on the receiver's thread,
        // calling each listener in turn with the same PushMsg instance.
        for (int i = 0; i < SmartTYApplication.getInstance().pushListeners.size(); i++) {
            PushMessageListener pushListener = SmartTYApplication.getInstance().pushListeners.get(i);
            pushListener.onMessage(pushMsg);
        }
    }

    /**
     * Builds a notification that shows the content as ticker and text and disappears once tapped.
     * Tapping it opens CommonWebViewActivity with id, title and the url passed as "link".
     */
    private void showNotification(String id, String title, String content, String link) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(SmartTYApplication.getInstance());
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // The large icon is decoded from resources on every notification.
        Bitmap bitmap_large = BitmapFactory.decodeResource(SmartTYApplication.getInstance().getResources(), R.drawable.push);
        builder.setLargeIcon(bitmap_large);

        Intent intent = new Intent(SmartTYApplication.getInstance(), CommonWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putString("link", link);
        intent.putExtras(bundle);
        // The request code and the notification id both come from the same seconds-based id.
        PendingIntent pi = PendingIntent.getActivity(SmartTYApplication.getInstance(), Integer.parseInt(id), intent, 0);
        builder.setContentIntent(pi);

        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notify = builder.build();
        notificationManager.notify(Integer.parseInt(id), notify);
    }
}
