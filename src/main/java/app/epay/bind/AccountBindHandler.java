package app.epay.bind;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The bind page's result ("accountBindResult"): it ends the running account-bind flow with the
 * page's code and message.
 */
public class AccountBindHandler extends FinanceHandler<BaseMsg> {
    @Override
    protected BaseMsg buildMsgFromJson(JSONObject jsonObject) {
        return new BaseMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback jsCallback) {
        BaseController controller = ControllerRouter.getController("queryAccountBind");
        if (msg == null || controller == null) {
            jsCallback.confirm(createRep(3, null));
            return;
        }
        jsCallback.confirm(FinanceRep.createRep(0, command));
        controller.deal(new BaseEvent(msg.isSuccess() ? ErrorConstant.SUCCESS : msg.code, msg.message,
                context instanceof FragmentActivity ? (FragmentActivity) context : null));
    }
}
