/*
 * Handles a pay-result message that a web page sends over the hybrid bridge. The JSON is wrapped
 * in a PayResultBaseMsg, and a data event is recorded for H5 payments. Success or the failure code
 * and message then go to the "pay" controller, and the page is confirmed at the end.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.PayResultBaseMsg;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

public class PayResultHandler2 extends FinanceHandler<PayResultBaseMsg> {
    @Override
    protected void handleRequest(WebView view, Context context, PayResultBaseMsg request, JsCallback callback) {
        // The event is recorded only when an H5 payment URL is set, and it carries isPaySuccess as
        // a string.
        if(!TextUtils.isEmpty(PayData.h5PaymentUrl)){
            Watch.Builder builder = new SWBuilder();
            builder.action("NEPH5PayResult")
                    .extra("isPaySuccess",String.valueOf(request.isPaySuccess()));
            PacManHelper.eat(builder.build());
        }
        PayController controller = ControllerRouter.getController("pay");
        // A context that isn't an SdkActivity gives a null activity, but the event is still sent.
        SdkActivity activity = context instanceof SdkActivity?(SdkActivity) context : null;
        if (controller != null) {
            if(request.isPaySuccess()){
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
            }else{
                // On failure the numeric code is turned into a string and passed on with the
                // page's message.
                controller.deal(new BaseEvent(request.code+"", request.message, activity));
            }
        }
        // The page always gets code 0, even when no pay controller is registered.
        callback.confirm(createRep(0, null));
    }

    @Override
    protected PayResultBaseMsg buildMsgFromJson(JSONObject json) {
        return new PayResultBaseMsg(json);
    }
}
