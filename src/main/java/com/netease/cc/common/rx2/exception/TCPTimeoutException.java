/*
 * Checked exception for a TCP command that timed out. Its message combines the formatted sid/cid
 * key with the sent parameters, which are also kept in mSendParams.
 */
package com.netease.cc.common.rx2.exception;

import meltefen.CcUtils;
import meltefen.StringUtils2;

import java.util.Map;

public class TCPTimeoutException extends Exception {

    public Map<Object, Object> mSendParams;

    public TCPTimeoutException(Map<Object, Object> sendParams, short sid, short cid) {
        super(StringUtils2.newBuilder("")
                .append(CcUtils.formatCmdKey(sid, cid)).append(", ")
                .append("params:").append(sendParams)
                .toString());
        mSendParams = sendParams;
    }
}
