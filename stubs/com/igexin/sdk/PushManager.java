package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Getui push SDK. There is no push service here: initialize() hands the app a
 * client id, and deliver() hands it a message, both as the broadcasts the app's receiver reads.
 */
public class PushManager {
    private static final String RECEIVER = "com.syletro.smarttianyu.push.SmartTYMessageReciver";
    private static PushManager instance = new PushManager();
    private int messageCount;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Intent intent = receiverIntent(context, 10002);
        intent.putExtra("clientid", "stub-client-id");
        context.sendBroadcast(intent);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }

    /**
     * Sends one pass-through message (action 10001) with the given payload to the app's receiver.
     */
    public void deliver(Context context, byte[] payload) {
        messageCount++;
        Intent intent = receiverIntent(context, 10001);
        intent.putExtra("payload", payload);
        intent.putExtra("taskid", "task" + messageCount);
        intent.putExtra("messageid", "msg" + messageCount);
        context.sendBroadcast(intent);
    }

    private Intent receiverIntent(Context context, int action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), RECEIVER));
        intent.putExtra("action", action);
        return intent;
    }
}
