/*
 * Forwards all three arguments unchanged to EventObject and adds no further behaviour.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

/**
 * sid = 41220
 */
public class SID41220Event extends EventObject {
    public SID41220Event(short sid, short cid, JsonData jsonData) {
        super(sid, cid, jsonData);
    }
}
