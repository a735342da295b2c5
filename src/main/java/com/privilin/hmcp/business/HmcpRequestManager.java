package com.privilin.hmcp.business;

import android.content.Context;

/**
 * The one request client of the SDK's play session.
 */
public class HmcpRequestManager extends HmcpRequest {

    private static volatile HmcpRequestManager sInstance;

    private HmcpRequestManager(Context context) {
        super(context);
    }

    public static HmcpRequestManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HmcpRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new HmcpRequestManager(context);
                }
            }
        }
        return sInstance;
    }
}
