package com.netease.epay.sdk.datac;

import android.os.Build;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.datac.soldier.Watch;

/** A tracking event of this SDK: the device, the host app and the order it happened in. */
public class SWBuilder extends Watch.Builder {
    public SWBuilder() {
        deviceModel = Build.MODEL;
        hostAppId = ParamsPool.appID;
        hostAppVer = BaseData.appVersionFromSelf;
        netWorkType = BaseData.networkType;
        appChannel = BaseData.appChannel;
        orderPID = BaseData.getBus().orderId;
        sessionId(BaseData.getBus().sessionId);
    }
}
