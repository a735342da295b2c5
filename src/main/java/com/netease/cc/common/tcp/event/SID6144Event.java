/*
 * Passes sid, cid and body to EventObject, adding no behaviour of its own.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

public class SID6144Event extends EventObject {
    public SID6144Event(short sid, short cid, JsonData jsonData) {
        super(sid, cid, jsonData);
    }
}
