/*
 * Wraps one TCP response: a service id and command id plus an optional JSON payload, from which
 * the constructor reads the result code, reason and serial number. A null payload marks a timeout
 * with code -100. Any non-zero result is logged when the event is built. success() gates
 * optSuccArray and optSuccData, which read the "data" field as an array or an object.
 */
package com.netease.cc.common.tcp.event;

import meltefen.StringUtils2;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最基本的tcp数据返回包
 */
public class EventObject {
    public final static int TCP_TIMEOUT_RESULT_CODE = -100;
    /**
     * 返回结果码
     */
    public int result = -1;
    /**
     * 失败原因
     */
    public String reason = "";

    public short sid, cid; // 可转换为无符号的uint
    public int serialNumber = 0;  // 上下文校验码

    public JsonData mData;

    public EventObject(short sid, short cid, JsonData jsonData) {
        this.sid = sid;
        this.cid = cid;
        if (null == jsonData) {
            // No payload means no reply arrived, so the result becomes the timeout code and reason
            // stays empty.
            result = TCP_TIMEOUT_RESULT_CODE;
        } else {
            mData = jsonData;
            // A missing "result" key defaults to -1, so such an event counts as failed.
            result = mData.mJsonData.optInt("result", -1);
            reason = mData.mJsonData.optString("reason", "");
            serialNumber = mData.mJsonData.optInt("serial_number", 0);
        }
        // Every failure is logged here, timeouts included.
        if (result != 0) {
            Log.d("TCP", toString(), true);
        }
    }

    /**
     * Returns null when the event was built with null jsonData, because mData is then null.
     */
    public JSONObject optData() {
        JSONObject data = null;
        if (null != mData && null != mData.mJsonData) {
            data = mData.mJsonData.optJSONObject("data");
        }
        return data;
    }

    public JSONArray optSuccArray() {
        // success() implies mData is non-null, since a null payload leaves result at -100.
        if (success() && null != mData.mJsonData) {
            return mData.mJsonData.optJSONArray("data");
        } else {
            return null;
        }
    }

    public JSONObject optSuccData() {
        if (success()) {
            return optData();
        } else {
            return null;
        }
    }

    public boolean success() {
        return 0 == result;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = StringUtils2.newBuilder("Event{result=");
        strBuilder.append(result);
        strBuilder.append(", serialNumber=").append(serialNumber);
        strBuilder.append(", reason='").append(reason).append('\'');
        // Masking prints the ids as unsigned, e.g. a short of -1 prints as 65535.
        strBuilder.append(", sid=").append(sid & 0xffff);
        strBuilder.append(", cid=").append(cid & 0xffff);
        strBuilder.append(", mData=");
        strBuilder.append(mData != null ? mData.toString() : "null");
        strBuilder.append('}');
        return strBuilder.toString();
    }
}
