/*
 * Callback for a sent request: onResponse is required, and onTimeout defaults to doing nothing.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

public abstract class TcpResponseHandler {
    abstract public void onResponse(String tag, short sid, short cid, JsonData response);

    public void onTimeout(String tag, short sid, short cid) {
    }
}
