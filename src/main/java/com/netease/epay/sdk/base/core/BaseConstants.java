package com.netease.epay.sdk.base.core;

import android.os.Build;

/**
 * Constants the SDK's parts share.
 */
public class BaseConstants {
    /** View tag key under which a view's risk label (for touch records) is kept. */
    public static final int VIEW_TAG_KEY_RISK_LABEL = 0x7e000001;
    public static final String PHONE_MODEL_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    /** Key of the payload digest (Base64DataConverter). */
    public static final String SECRET_CODE = "epaysdk";
}
