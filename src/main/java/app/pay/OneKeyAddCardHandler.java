/*
 * Handles the web page's reply after a card is added as part of a payment, then ends the add-card
 * screen. A successful reply must carry a non-empty quickPayId. It is then broadcast locally and
 * stored on the "pay" controller, and a finish broadcast closes the host activity. A failed reply
 * with an errorDesc shows that text as a toast. Every path confirms the JS callback with code 0.
 */
package app.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OneKeyAddCardResult;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * 既要增卡又要支付的协议
 */

public class OneKeyAddCardHandler extends FinanceHandler<OneKeyAddCardResult> {
    @Override
    protected void handleRequest(WebView webView, Context context, OneKeyAddCardResult result, JsCallback callback) {
        // Stays null when the WebView's context is not a FragmentActivity; then no broadcast is
        // sent and no activity is finished.
        FragmentActivity host = null;

        if (webView != null && webView.getContext() instanceof FragmentActivity) {
            host = (FragmentActivity) webView.getContext();
        }

        // A success with an empty quickPayId enters neither branch and only reaches the final
        // confirm and finish.
        if (result != null && result.isSuccess() && !TextUtils.isEmpty(result.quickPayId)) {
            if ("preAuth".equals(BaseData.payType) || "oneClickAddCardPay".equals(BaseData.payType)) {
                // The cross-module flag is raised only for these two pay types; other pay types
                // leave it unchanged.
                PayCrossModuleData.isOnlyAddCardSucc = true;
            }

            //发送广播
            if (host != null) {
                Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
                intent.putExtra("quickPayId", result.quickPayId);
                LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
            }

            //Controller处理
            PayController ctrl = ControllerRouter.getController("pay");
            if (ctrl != null) {
                ctrl.quickPayId = result.quickPayId;
                // The finish broadcast goes out before the callback is confirmed on this path, the
                // reverse of the order at the end of the method.
                finishAddCard(host, result.quickPayId);
                callback.confirm(createRep(0, null));
                return;
            }
        } else if (host != null && result != null && !TextUtils.isEmpty(result.errorDesc)) {
            ExceptionUtil.uploadSentry("EP1911_P");
            ToastUtil.show(host, result.errorDesc);
        }

        // Reached on failure, and also on success when no "pay" controller is registered; in that
        // case the finish broadcast carries a null id even though one was received.
        callback.confirm(createRep(0, null));
        finishAddCard(host, null);
    }

    /**
     * Does nothing without a host; otherwise broadcasts the finish action with the given id (null
     * on failure) and closes the host.
     */
    private void finishAddCard(FragmentActivity host, String quickPayId) {
        if (host != null) {
            Intent intent = new Intent("action_one_key_add_card_finish");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
            host.finish();
        }
    }


    @Override
    protected OneKeyAddCardResult buildMsgFromJson(JSONObject data) {
        return new OneKeyAddCardResult(data);
    }
}
