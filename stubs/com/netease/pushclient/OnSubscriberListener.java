// Stand-in for the NGPush SDK (vendor push client): subscription result callback.
package com.netease.pushclient;

public interface OnSubscriberListener {
    void SubscriberDone(int code, String channelKey, String msg);
}
