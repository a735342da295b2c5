package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.model.BizType;

/**
 * The SDK's process-wide state: the running business and the caller's callback.
 */
public class CoreData {
    public static BizType biz = BizType.BIZ_Epay;
    public static boolean isOnWalletMode;
    public static EpayCallBack callBack;
}
