/*
 * Plain holder with a getter and setter per field; nothing is validated or converted, and each
 * field stays null until set.
 */
package com.netease.mpay.bridge.model;

/**
 * The Alipay result the cloud-play plugin hands back.
 */
public class PayResult {
    /**
     * Kept as a string, not a number, exactly as it was set.
     */
    private String resultStatus;
    private String result;
    private String memo;
    private String extendInfo;

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
