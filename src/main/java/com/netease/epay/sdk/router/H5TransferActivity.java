/*
 * Checks an outer URL from the "url" intent extra with the server at "valid_outer_url.htm" and, if
 * the server approves it, opens the redirect URL the server returns. The redirect goes to
 * UrlBizManager first and falls back to WebViewActivity. An OuterHybrid common callback is
 * registered before either launch. Every outcome becomes a BaseEvent: validation failure, server
 * error, hybrid callback or web view result. Each one passes through deal(), which finishes this
 * activity and forwards the event to the "h5router" controller.
 */
package com.netease.epay.sdk.router;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.outer.OuterHybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5router.R;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.router.biz.UrlBizManager;

import org.json.JSONObject;

public class H5TransferActivity extends SdkActivity {

    /**
     * Marks the WebViewActivity launch so onActivityResult reacts only to that result and ignores
     * other request codes.
     */
    private static final int LAUNCH_H5_REQUEST_CODE = 1000;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // The layout is transparent; this activity only relays between the caller, the server and
        // the H5 page.
        setContentView(R.layout.epaysdk_actv_transparent);
        String url = getIntent().getStringExtra("url");
        verify(url);
    }

    private void verify(String url) {
        JSONObject clearTextParams = new JsonBuilder().build();
        LogicUtil.jsonPut(clearTextParams, "requestUrl", url);
        // The response arrives asynchronously in one of the two callbacks below, and each of them
        // ends in deal().
        HttpClient.startRequest("valid_outer_url.htm", clearTextParams, false, null, new NetCallback<UrlValidateResult>() {
            @Override
            public void success(FragmentActivity homeActivity, UrlValidateResult urlValidateResult) {
                // All three conditions must hold: a non-null result, a legal flag and a non-empty
                // redirect. Otherwise the error is uploaded to Sentry and reported as FC0902.
                if (urlValidateResult != null && urlValidateResult.legal && !TextUtils.isEmpty(urlValidateResult.redirectUrl)) {
                    handleUrl(urlValidateResult.redirectUrl);
                } else {
                    ExceptionUtil.uploadSentry("EP1104_P");
                    BaseEvent baseEvent = new BaseEvent("FC0902", "服务器返回数据有误");
                    deal(baseEvent);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity homeActivity, NewBaseResponse response) {
                // The server's retcode and retdesc are forwarded unchanged.
                BaseEvent baseEvent = new BaseEvent(response.retcode, response.retdesc);
                deal(baseEvent);
            }
        });
    }

    private void handleUrl(String redirectUrl) {
        // The callback is registered before launching so results from the page reach deal().
        // Success maps to "000000", a failure code 5 becomes "5", and a null event becomes FC0903.
        OuterHybrid.getInstance().addCommonCallBack(new OuterHybrid.OuterCommonCallBack() {
            @Override
            public void onResult(String action, EpayEvent event) {
                String code;
                String msg;
                if (event != null) {
                    code = event.isSucc ? "000000" : String.valueOf(event.code);
                    msg = event.desp;
                } else {
                    code = "FC0903";
                    msg = "SDK内部出现错误退出";
                }
                BaseEvent baseEvent = new BaseEvent(code, msg);
                deal(baseEvent);
            }
        });
        // When handleBiz returns false, no business handler took the URL, so the generic web view
        // opens it for a result.
        if (!UrlBizManager.getInst().handleBiz(this, redirectUrl)) {
            WebViewActivity.launch(this, redirectUrl, LAUNCH_H5_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LAUNCH_H5_REQUEST_CODE) {
            // RESULT_OK becomes "FC0000"; any other code is stringified, so RESULT_CANCELED (0)
            // becomes "0".
            BaseEvent baseEvent = new BaseEvent(resultCode == RESULT_OK ? "FC0000" : String.valueOf(resultCode), null);
            deal(baseEvent);
        }
    }

    private void deal(BaseEvent baseEvent) {
        // finish() runs before the lookup, so the activity closes even when no "h5router"
        // controller is registered.
        finish();
        H5RouterController controller = ControllerRouter.getController("h5router");
        if (controller != null) {
            controller.deal(baseEvent);
        }
    }
}
