/*
 * Passes sid, cid and body straight to EventObject, adding no behaviour of its own.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

/**
 * sid = 3
 */
public class SID3Event extends EventObject {
    public SID3Event(short sid, short cid, JsonData jsonData) {
        super(sid, cid, jsonData);
    }
}
