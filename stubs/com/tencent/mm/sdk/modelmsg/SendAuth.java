package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK's login (authorisation) request and its answer. The answer also
 * carries the WeChat user's profile (the real app would fetch it with the code from WeChat's web
 * API); the stand-in fills it from WXAPIFactory's installed user.
 */
public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String nickname;
        public String headimgurl;
        public String unionid;
        public int sex;
        public String city;
    }
}
