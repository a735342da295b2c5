/*
 * Holds one channel message as a mutable pair of an id and a payload string, built either empty
 * and filled through setters or given both values at construction.
 */
package com.draletro.message.sdk;

/**
 * 消息通道实体类
 */
public class LPMessageInfo {
    /**
     * 消息 id
     */
    private String mid;
    /**
     * 消息内容
     */
    private String payload;

    public LPMessageInfo() {

    }

    public LPMessageInfo(String mid, String payload) {
        this.mid = mid;
        this.payload = payload;
    }

    public String getMid() {
        return mid;
    }

    public String getPayload() {
        return payload;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
