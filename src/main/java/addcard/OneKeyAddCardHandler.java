/*
 * Handles a web-page bridge message reporting the outcome of a one-key card add. When the
 * WebView's context is a FragmentActivity and a message is present, a failure's errorDesc is
 * toasted. If a "card" controller is registered, the activity broadcasts the finish action with
 * the quickPayId (null on failure or an empty id) and closes. The JS callback is confirmed with
 * code 0 on every path.
 */
package addcard;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OneKeyAddCardResult;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OneKeyAddCardHandler extends FinanceHandler<OneKeyAddCardResult> {

    @Override
    protected void handleRequest(WebView web, Context context, OneKeyAddCardResult msg, JsCallback callback) {
        FragmentActivity activity = null;

        if (web != null && web.getContext() instanceof FragmentActivity) {
            activity = (FragmentActivity) web.getContext();
        }
        if (msg != null && activity != null) {
            // Only failed results with a non-empty errorDesc produce a toast; successes never do.
            String toastMsg = msg.isSuccess() ? null : msg.errorDesc;
            if (!TextUtils.isEmpty(toastMsg)) {
                ToastUtil.show(activity, toastMsg);
            }
            AddOrVerifyCardController controller = ControllerRouter.getController("card");
            if (controller != null) {
                if (msg.isSuccess() && !TextUtils.isEmpty(msg.quickPayId)) {
                    finishWithQuickPayId(activity, msg.quickPayId);
                } else {
                    finishWithQuickPayId(activity, null);
                }
            }
        }
        callback.confirm(createRep(0, null));
    }

    @Override
    protected OneKeyAddCardResult buildMsgFromJson(JSONObject json) {
        return new OneKeyAddCardResult(json);
    }

    /**
     * The broadcast is sent with the activity as context before the activity is finished.
     */
    protected void finishWithQuickPayId(FragmentActivity activity, String quickPayId) {
        Intent intent = new Intent("action_one_key_add_card_finish");
        intent.putExtra("quickPayId", quickPayId);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }
}
