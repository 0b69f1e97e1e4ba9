/*
 * Receives the reply to a WeChat login: handleIntent in onCreate hands this activity's intent to
 * the shared API object, which calls onResp. A successful authorization is copied into a
 * WXUserInfo and passed on to RegistWXPhoneActivity. An auth reply with any other code shows a
 * login-failure toast.
 */
package com.syletro.smarttianyu.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.activity.ugc.RegistWXPhoneActivity;
import com.syletro.smarttianyu.widget.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback for the login request sent by LoginActivity. A granted login goes on to
 * RegistWXPhoneActivity with the WeChat user under "wxuserinfo"; the screen then closes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartTYApplication.getInstance().wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // An errCode of 0 is the SDK's success code; cancels and denials arrive with other
            // codes.
            if (resp.errCode == 0) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                WXUserInfo userInfo = new WXUserInfo(authResp.nickname, authResp.headimgurl,
                        authResp.unionid, authResp.sex, authResp.city);
                Bundle bundle = new Bundle();
                bundle.putParcelable("wxuserinfo", userInfo);
                Intent intent = new Intent(this, RegistWXPhoneActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                ToastUtil.showToast("微信登录失败");
            }
        }
        // Runs for every response, including ones that are not login replies, so the screen closes
        // after any response.
        finish();
    }
}
