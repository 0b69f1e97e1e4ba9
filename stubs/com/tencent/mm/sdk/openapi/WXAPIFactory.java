package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK's factory. The API it gives acts as an installed WeChat that
 * agrees to everything: every request sent is kept in sentRequests, and a login request is
 * answered at once with code authCode, by starting the app's <package>.wxapi.WXEntryActivity
 * with the answer in its extras (read back by handleIntent). The answer carries the profile of
 * the installed WeChat's user (nickname ... city below).
 */
public class WXAPIFactory {
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    public static String authCode = "wx_auth_code";
    public static String nickname = "微信测试用户";
    public static String headimgurl = "files/p1.png";
    public static String unionid = "wx_unionid_1";
    public static int sex = 1;
    public static String city = "北京";

    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_CODE = "wx_code";
    private static final String EXTRA_STATE = "wx_state";
    private static final String EXTRA_TRANSACTION = "wx_transaction";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                if (req instanceof SendAuth.Req) {
                    String pkg = context.getPackageName();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(EXTRA_ERR_CODE, 0);
                    intent.putExtra(EXTRA_CODE, authCode);
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                    intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                    context.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.nickname = nickname;
                resp.headimgurl = headimgurl;
                resp.unionid = unionid;
                resp.sex = sex;
                resp.city = city;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
