/*
 * Turns a password typed into the fragment into a pay-password verification request. onSubmit
 * first encodes the raw input with DigestUtil against the top data bus, so only the encoded value
 * goes any further. The encoded value is stored on the "pay" controller when one is registered,
 * then wrapped in a JSON body that the fragment given to the constructor forwards.
 */
package app.pay;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordCallback implements PayPasswordFragment.PasswordCallback {

    private PayPasswordFragment payRequestSender;

    public PayPasswordCallback(PayPasswordFragment inRequestSender) {
        payRequestSender = inRequestSender;
    }

    private void submitPayPassword(String password) {
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.setPayPwd(password);
        }
        final JSONObject json = new JSONObject();
        try {
            IPayChooser card = PayData.nowPayChooser;
            if (card instanceof Card) {
                // quickPayId is only added when the current pay chooser is a Card; any other
                // chooser sends the request without it.
                json.put("quickPayId", ((Card) card).getBankQuickPayId());
            }
            json.put("challengeType", "paypwd");
            json.put("shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            json.put("payPwd", password);
            json.put("hasShortPwd", true);
            json.put("bizType", "order");
            payRequestSender.forwardJsonData(json);
        } catch (JSONException e) {
            // On a JSONException the error is reported under this code and nothing is forwarded,
            // so the fragment gets no request.
            ExceptionUtil.handleException(e, "EP1915_P");
        }
    }

    @Override
    public void onSubmit(String password) {
        submitPayPassword(DigestUtil.encode(password, ControllerRouter.getTopBus()));
    }
}
