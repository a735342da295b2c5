/*
 * Ends the running business: both callbacks wrap the result in an EpayEvent tagged with
 * CoreData.biz's type, and clearAll clears the controllers and screens before the caller hears of
 * it.
 */
package com.netease.epay.sdk;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;

/**
 * Ends the SDK: closes its screens, drops the running controllers and tells the caller once.
 */
public class ExitUtil {

    public static void successCallback() {
        clearAll(new EpayEvent(CoreData.biz.type(), true, ErrorConstant.SUCCESS, null));
    }

    public static void failCallback(String code, String msg) {
        clearAll(new EpayEvent(CoreData.biz.type(), false, code, msg));
    }

    public static void clearAll(EpayEvent event) {
        ControllerRouter.clear();
        FrameworkActivityManager.getInstance().finishAll();
        EpayCallBack callBack = CoreData.callBack;
        // The callback is taken and nulled before it runs, so a second clearAll, even one started
        // from inside result(), finds null and reports nothing again.
        CoreData.callBack = null;
        if (callBack != null) {
            callBack.result(event);
        }
    }
}
