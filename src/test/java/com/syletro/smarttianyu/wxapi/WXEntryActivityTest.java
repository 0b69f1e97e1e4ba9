/*
 * Follows WeChat login across three screens. Tapping the login button makes the WeChat stub start
 * WXEntryActivity with its answer in the extras. Building that activity from the same intent
 * finishes it and opens RegistWXPhoneActivity, which carries a parcelled WXUserInfo. Building the
 * registration screen last checks that it stays open.
 */
package com.syletro.smarttianyu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.activity.ugc.RegistWXPhoneActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatLoginOpensPhoneRegistrationWithTheWeChatUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(RegistWXPhoneActivity.class.getName(), next.getComponent().getClassName());
        WXUserInfo info = next.getExtras().getParcelable("wxuserinfo");
        // The nickname is the stub's installed WeChat user, which shows that the profile passed
        // from the answer into the extras.
        assertEquals(WXAPIFactory.nickname, info.getNickname());

        RegistWXPhoneActivity regist = Robolectric.buildActivity(RegistWXPhoneActivity.class, next).setup().get();
        assertFalse(regist.isFinishing());
    }
}
