package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's answer base class. errCode 0 means success.
 */
public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
