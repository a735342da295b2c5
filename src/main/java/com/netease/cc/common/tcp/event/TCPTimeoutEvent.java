/*
 * Describes a timed-out request by its sid, cid and request body, and can test whether it belongs
 * to a given sid and cid.
 */
package com.netease.cc.common.tcp.event;

import meltefen.StringUtils2;

import com.netease.cc.common.tcp.JsonData;

/**
 * tcp 超时事件
 */
public class TCPTimeoutEvent {
    public int cid, sid;
    public JsonData jsonData;

    /**
     * 判断是否为指定 sid/cid 的事件
     */
    public boolean checkEvent(short sid, short channel) {
        // Short arguments widen with their sign, so an int field set to 41220 never matches the
        // short -24316.
        return this.sid == sid && this.cid == channel;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = StringUtils2.newBuilder("TCPTimeoutEvent{cid=");
        strBuilder.append(cid);
        strBuilder.append(", sid=").append(sid);
        strBuilder.append(", jsonData=");
        strBuilder.append(jsonData != null ? jsonData.mJsonData : "null");
        strBuilder.append('}');
        return strBuilder.toString();
    }
}
