/*
 * Carries one request's url, parameters, init callback and send time. convert in
 * Base64DataConverter finds it as the OkHttp request tag and reads its reqParams sessionId. A
 * retry counter permits at most two retries, only when url is exactly "device_regist.htm".
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * 请求信息
 */
public class EpayNetRequest {

    private int retryCount = 0;
    public static final int MAX_RETRY_TIMES = 2;

    public String url;
    public boolean isHome;
    //参数
    public JSONObject reqParams;
    //参数初始化回调
    public IParamsCallback preParamsRequestInit;

    //非通信，只是用来记录发出请求的时刻
    public long sentRequestAtMillis;

    public EpayNetRequest(String url, boolean isHome, JSONObject reqParams, IParamsCallback preParamsRequestInit) {
        this.url = url;
        this.isHome = isHome;
        this.reqParams = reqParams;
        this.preParamsRequestInit = preParamsRequestInit;
    }

    /**
     * True while retryCount is 0 or 1; after two increments it returns false.
     */
    protected boolean canRetry() {
        // 只有 device_regist.htm 请求允许重试
        return "device_regist.htm".equals(url) && retryCount < MAX_RETRY_TIMES;
    }

    protected void incrementRetryCount() {
        retryCount++;
    }

    /**
     * Meaningful only after sentRequestAtMillis is set; left at 0, it returns the current epoch
     * time.
     */
    public long responseTime() {
        return System.currentTimeMillis() - sentRequestAtMillis;
    }

    @Override
    public String toString() {
        return url;
    }

    public EpayNetRequest() {}
}
