/*
 * Takes a payment result that an online-bank web page's script posts back and forwards it as a
 * BaseEvent to the controller registered under "h5onlinebank". A successful result is mapped to
 * ErrorConstant.SUCCESS. Otherwise the message's own code and text are passed on. The script
 * callback is confirmed with code 0 in every case, including when no controller is found.
 */
package app.pay;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.PayResultBaseMsg;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.H5OnLineBankController;

import org.json.JSONObject;

/**
 * 网银页面js回传支付结果，转交给网银控制器
 */
public class H5OnlineBankResultHandler extends FinanceHandler<PayResultBaseMsg> {

    @Override
    protected void handleRequest(WebView webView, Context context, PayResultBaseMsg msg, JsCallback callback) {
        // This is null when nothing is registered under this key; the result is then dropped, but
        // the page still gets its confirmation.
        H5OnLineBankController controller = ControllerRouter.getController("h5onlinebank");

        // This stays null when the context is not an SdkActivity, and the event is still sent with
        // a null activity.
        SdkActivity activity = null;
        if (context instanceof SdkActivity)
            activity = (SdkActivity) context;

        if (controller != null) {
            if (msg.isPaySuccess()) {
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, activity);
                controller.deal(event);
            } else {
                // The code is joined with an empty string to get its text form, since BaseEvent
                // takes a string code here.
                BaseEvent event = new BaseEvent(msg.code + "", msg.message, activity);
                controller.deal(event);
            }
        }
        callback.confirm(createRep(0, null));
    }

    @Override
    protected PayResultBaseMsg buildMsgFromJson(JSONObject json) {
        // Turns the raw JSON from the page into the message that handleRequest reads.
        return new PayResultBaseMsg(json);
    }
}
