/*
 * Turns the hashed payment password into a JSON challenge of type paypwd for an order, with no
 * short password, and forwards it through the dialog it was given; a JSONException is reported
 * under EP1914_P and nothing is forwarded.
 */
package app.pay;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdSubmitter implements PayPwdDialogFragment.PayPwdCallback {
    private PayPwdDialogFragment dialog;

    public PayPwdSubmitter(PayPwdDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPasswordEntered(String pwd) {
        JSONObject json = new JSONObject();

        try {
            json.put("challengeType", "paypwd");
            json.put("payPwd", pwd);
            json.put("hasShortPwd", false);
            json.put("bizType", "order");

            dialog.forwardJsonData(json);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1914_P");
        }
    }
}
