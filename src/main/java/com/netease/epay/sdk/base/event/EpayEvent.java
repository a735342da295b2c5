/*
 * Carries the business type, success flag, code and description to the caller; obj, bundle and the
 * three boolean flags stay at their defaults unless set after construction.
 */
package com.netease.epay.sdk.base.event;

import android.os.Bundle;

/**
 * The result the SDK hands to its caller's EpayCallBack.
 */
public class EpayEvent {
    public int biztype;
    public boolean isSucc;
    public String code;
    public String desp;
    public Object obj;
    public Bundle bundle;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public EpayEvent() {
    }

    public EpayEvent(int biztype, boolean isSucc, String code, String desp) {
        this.biztype = biztype;
        this.isSucc = isSucc;
        this.code = code;
        this.desp = desp;
    }
}
