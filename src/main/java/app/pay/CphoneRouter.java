/*
 * Sends a phone-check request for the current payment method to the "cphone" controller. The
 * constructor starts an asynchronous secret fetch, storing the secret or the marker "empty" on
 * failure, and reads a stored enable flag that defaults to 1. routeCphone goes ahead only when a
 * secret has arrived, the flag is 1 and the governance switch is off. It also skips a tag equal to
 * the last one recorded in PayData, so repeated calls for the same method send one request.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.biz.GetSecretBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class CphoneRouter {
    /**
     * Only the value 1 lets routeCphone proceed.
     */
    private int cphoneEnableState = 0;
    /**
     * Null until the fetch callback runs. Both null and "empty" make routeCphone return early.
     */
    private String secret;
    private Context context;
    private static String quickPayIdKey = "quickPayId";
    private static String businessIdKey = "businessId";
    private static String payMethodKey = "payMethod";

    public CphoneRouter(Context context) {
        // With no context the object does nothing: secret stays null, so every routeCphone call
        // returns at the secret check.
        if (context == null) return;
        this.context = context;
        if (!TextUtils.equals("empty", secret)) {
            GetSecretBiz biz = new GetSecretBiz();
            biz.execute("YIDUN", new GetSecretBiz.Callback() {
                @Override
                public void onSuccess(String secret) {
                    CphoneRouter.this.secret = secret;
                }

                @Override
                public void onFail() {
                    CphoneRouter.this.secret = "empty";
                }
            });
            LogUtil.d("businessId:" + secret);
        }
        cphoneEnableState = SharedPreferencesUtil.readInt(context, "epaysdk_local_cphone_enable_state", 1);
    }

    public void routeCphone(String payMethod, String quickPayId) {
        if (DependencyGovernConfig.query().yidunQuickpassProtectedOpen()) {
            return;
        }
        if (secret == null || TextUtils.equals("empty", secret) || cphoneEnableState != 1) {
            ExceptionUtil.printException(null, "EP1905_P");
            return;
        }
        if (payMethod == null) {
            ExceptionUtil.uploadSentry("EP1906_P");
            return;
        }

        // Quick-pay tags include the card id, so switching between two quick-pay cards still
        // counts as a new method. For example, quickpay with id 88 gives quickpay88, while other
        // methods use the name alone.
        String tag = payMethod;
        if ("quickpay".equals(payMethod)) {
            tag = payMethod + quickPayId;
        }

        if (TextUtils.equals(PayData.lastCheckPhonePayMethodTag, tag)) {
            return;
        }
        // Recorded before routing, so a later call with the same tag returns early whatever this
        // request's outcome.
        PayData.lastCheckPhonePayMethodTag = tag;

        JSONObject object = new JSONObject();
        try {
            object.put(payMethodKey, payMethod);
            object.put(quickPayIdKey, quickPayId);
            object.put(businessIdKey, secret);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1907");
        }

        // The controller's result is ignored.
        ControllerRouter.route("cphone", context, object, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
            }
        });
    }
}
