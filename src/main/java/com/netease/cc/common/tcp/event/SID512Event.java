/*
 * Passes sid, cid and body straight to EventObject, adding no behaviour of its own.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

/**
 * sid = 512
 */
public class SID512Event extends EventObject {
    public SID512Event(short sid, short cid, JsonData jsonData) {
        super(sid, cid, jsonData);
    }
}
