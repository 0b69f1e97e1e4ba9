/*
 * Callback that gets each push message after the receiver builds it.
 */
package com.syletro.smarttianyu.push;

import com.syletro.smarttianyu.model.PushMsg;

/**
 * 消息监听
 */
public interface PushMessageListener {
    void onMessage(PushMsg msg);
}
