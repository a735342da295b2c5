package com.telderex.data;

import java.util.UUID;

/**
 * Data of the current app session; release() ends it.
 */
public class DataCenter {

    private static final DataCenter sInstance = new DataCenter();

    private String mSdkFlowId;

    public static DataCenter getInstance() {
        return sInstance;
    }

    /**
     * The flow id of this session, made on first use.
     */
    public synchronized String getSdkFlowId() {
        if (mSdkFlowId == null) {
            mSdkFlowId = UUID.randomUUID().toString().replace("-", "");
        }
        return mSdkFlowId;
    }

    public synchronized void release() {
        mSdkFlowId = null;
    }
}
