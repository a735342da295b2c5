package com.netease.ntunisdk.netease_realname_guide;

import android.content.Context;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/**
 * Base of a plugin channel that has no login, pay or user centre of its own.
 */
public abstract class StubSdkBase extends SdkBase {
    public StubSdkBase(Context context) {
        super(context);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginUid() {
        return getPropStr("UIN");
    }

    @Override
    public String getLoginSession() {
        return getPropStr("SESSION");
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }
}
