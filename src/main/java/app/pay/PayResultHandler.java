/*
 * Takes a pay-result message sent by a web page through the hybrid bridge and routes it to
 * whichever controller is registered. An h5onlinebank controller receives either a success event
 * or an event carrying the message's code and text. Without that controller, the result fragment
 * is shown in the activity, provided a pay controller exists. In every case the JavaScript
 * callback is confirmed with code 0.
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
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class PayResultHandler extends FinanceHandler<PayResultBaseMsg> {
    @Override
    protected void handleRequest(WebView webView, Context context, PayResultBaseMsg msg, JsCallback callback) {
        // Stays null when the context is not an SdkActivity, and that null is then passed on to
        // the fragment display and to the events.
        SdkActivity activity = null;
        if (context instanceof SdkActivity) {
            activity = (SdkActivity) context;
        }

        BaseController h5OnlineBankController = ControllerRouter.getController("h5onlinebank");
        if (h5OnlineBankController == null) {
            BaseController payController = ControllerRouter.getController("pay");
            if (payController != null) {
                LogicUtil.showFragmentInActivity(PayResultFragment.newInstance(true), activity);
            }
        } else {
            if (msg.isPaySuccess()) {
                h5OnlineBankController.deal(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
            } else {
                h5OnlineBankController.deal(new BaseEvent(msg.code + "", msg.message, activity));
            }
        }
        // Confirmation runs even when neither controller exists, so the page always gets an
        // answer.
        callback.confirm(createRep(0, null));
    }

    @Override
    protected PayResultBaseMsg buildMsgFromJson(JSONObject json) {
        return new PayResultBaseMsg(json);
    }
}
