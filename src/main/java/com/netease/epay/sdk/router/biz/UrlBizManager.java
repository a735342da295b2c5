package com.netease.epay.sdk.router.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.outer.OuterHybrid;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * Runs the SDK business a URL names ("biz") with its parameters ("bizp") instead of opening the
 * page; its result goes to OuterHybrid under the business name.
 */
public class UrlBizManager {
    private static final UrlBizManager inst = new UrlBizManager();

    public static UrlBizManager getInst() {
        return inst;
    }

    /** True when the URL named a business and it was started. */
    public boolean handleBiz(FragmentActivity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        IBizParser parser = new UrlBizParser(url);
        final String biz = parser.parseBiz();
        if (TextUtils.isEmpty(biz) || !ControllerRouter.isRoutable(biz)) {
            return false;
        }
        ControllerRouter.route(biz, activity, parser.parseBizParams(), result -> {
            EpayEvent event = new EpayEvent();
            event.isSucc = result.isSuccess;
            event.code = result.code;
            event.desp = result.msg;
            OuterHybrid.getInstance().onResult(biz, event);
        });
        return true;
    }
}
