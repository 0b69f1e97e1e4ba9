/*
 * Hands a JSON push payload to the push SDK's PushManager.deliver as raw UTF-8 bytes and checks
 * both effects. First, a notification is posted whose content intent opens CommonWebViewActivity
 * with the payload's url in the link extra. Second, the message is stored where MsgCenterActivity
 * lists it.
 */
package com.syletro.smarttianyu.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.CommonWebViewActivity;
import com.syletro.smarttianyu.activity.ugc.MsgCenterActivity;
import com.syletro.smarttianyu.model.PushMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push delivered as the push SDK delivers it shows a notification and lands in the message centre. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushShowsNotificationAndLandsInMessageCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().deliver(app, ("{\"title\":\"新品发布\",\"content\":\"新款全站仪上市\","
                + "\"url\":\"http://localhost/news/1\",\"date\":\"2026-12-01 10:00:00\"}").getBytes("UTF-8"));
        // Runs the work that delivery posted to the main looper before anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, which is expected to be the one this push raised.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://localhost/news/1", opened.getStringExtra("link"));

        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.msg_list);
        // Exactly one entry is expected: the push delivered above, with its title.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新品发布", ((PushMsg) list.getAdapter().getItem(0)).getTitle());
    }
}
