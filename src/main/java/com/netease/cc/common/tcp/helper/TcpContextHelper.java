/*
 * Stamps outgoing request JSON with a rolling "serial_number" and reads it back from replies, so a
 * reply can be matched to the request that caused it. Protocols in two static tables are left
 * unstamped and get 0: whole services in NO_CONTEXT_SID, and single sid/cid pairs in
 * NO_CONTEXT_PROTOCOL. Serial numbers come from ThreadSafeCounter, which starts at 1 and skips 0
 * on wrap. As a result, 0 means no context.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 为防止串上下文
 */
public class TcpContextHelper {
    public static Set<Short> NO_CONTEXT_SID = new HashSet<>();
    public static Map<Short, Set<Short>> NO_CONTEXT_PROTOCOL = new HashMap<>();
    //初始化没有上下文的服务
    static {
        NO_CONTEXT_SID.add((short) 2);
        NO_CONTEXT_SID.add((short) 8193);
        addNoContextProtocol((short) 512, (short) 1);
        addNoContextProtocol((short) 6144, (short) 15);
        addNoContextProtocol((short) 6144, (short) 16);
        addNoContextProtocol((short) 6144, (short) 17);
        addNoContextProtocol((short) 6144, (short) 18);
        // (short) -24316 is the signed form of 41220, the same 16-bit pattern.
        addNoContextProtocol((short) -24316, (short) 2211);
    }


    public static int addContextNum(short sid, short cid, JsonData json) {
        if (null != json && json.mJsonData != null) {
            return addContextNum(sid, cid, json.mJsonData);
        } else {
            return 0;
        }
    }

    /**
     * Returns the stamped number, or 0 when the pair is exempt, the JSON is null or put throws.
     * The number is written into the given object, so the caller's body changes.
     */
    public static int addContextNum(short sid, short cid, JSONObject json) {
        try {
            if (!isNoContextProtocol(sid, cid) && json != null) {
                int serialNumber = ThreadSafeCounter.next();//防止重复
                json.put("serial_number", serialNumber);
                CLog.d("TAG_TCP_WITH_CONTEXT",
                        "sid=" + (sid & 0xffff) + ", cid=" + (cid & 0xffff) + ", serialNumber=" + serialNumber);
                return serialNumber;
            }
        } catch (Exception e) {
            CLog.w("TAG_TCP_WITH_CONTEXT", "addContextNum error", e);
        }
        return 0;
    }

    /**
     * Creates the cid set on first use for a sid; duplicate pairs are absorbed by the set.
     */
    public static void addNoContextProtocol(short sid, short cid) {
        Set<Short> cidSet = NO_CONTEXT_PROTOCOL.get(sid);
        if (cidSet == null) {
            cidSet = new HashSet<>();
            cidSet.add(cid);
            NO_CONTEXT_PROTOCOL.put(sid, cidSet);
        } else {
            cidSet.add(cid);
        }
    }

    /**
     * 元素校验 校验serial_number字段
     */
    public static int getContextNum(JsonData json, int defaultSerialNumber) {
        if (null != json && json.mJsonData != null) {
            return getContextNum(json.mJsonData, defaultSerialNumber);
        }
        return defaultSerialNumber;
    }

    public static int getContextNum(JSONObject json, int defaultSerialNumber) {

        if (json != null) {
            // optInt also yields the default when the field exists but cannot be read as an int.
            return json.optInt("serial_number", defaultSerialNumber);
        }
        return defaultSerialNumber;
    }

    public static boolean isNoContextProtocol(short sid, short cid) {
        // A sid in NO_CONTEXT_SID exempts every cid; otherwise only listed pairs are exempt, e.g.
        // 6144/15 but not 6144/14.
        if (NO_CONTEXT_SID.contains(sid)) {
            return true;
        }
        boolean isNoContextProtocol = false;
        Set<Short> cidSet = NO_CONTEXT_PROTOCOL.get(sid);
        if (cidSet != null) {
            isNoContextProtocol = cidSet.contains(cid);
        }
        return isNoContextProtocol;
    }

}
