/*
 * Forwards all three arguments unchanged to EventObject and adds no further behaviour.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

/**
 * sid = 9
 */
public class SID9Event  extends EventObject{
    public SID9Event(short sid, short cid, JsonData jsonData) {
        super(sid, cid ,jsonData);
    }
}
