/*
 * SMS code sender for the QUICK_PAY_VVC type. The send request carries that type and the
 * quickPayId read from the dialog's arguments at construction. The verify request wraps the
 * entered code and the type in a phoneVVCValidItem object. The two overrides supply the bodies
 * used by the SmsCodeSender base.
 */
package verifypwd;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class QuickPayVvcPresenter extends com.netease.epay.sdk.sms.SmsCodeSender {

    //arguments
    private String quickPayId;

    //constants
    private final String smsType = "QUICK_PAY_VVC";

    public QuickPayVvcPresenter(com.netease.epay.sdk.sms.VerifySmsDialog fragment) {
        super(fragment);
        quickPayId = fragment.getArguments().getString("quickPayId");
    }

    @Override
    protected JSONObject buildSendParams() {
        JSONObject jsonToSend = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonToSend, "smsType", smsType);
        LogicUtil.jsonPut(jsonToSend, "quickPayId", quickPayId);
        return jsonToSend;
    }

    @Override
    protected JSONObject buildVerifyParams(String code) {
        // putOpt declares JSONException; any throwable is rethrown unchanged through rethrow
        // rather than wrapped.
        try {
            JSONObject jsonToSend = new JSONObject();
            JSONObject inner = new JSONObject();
            inner.putOpt("validContent", code);
            inner.putOpt("type", smsType);
            jsonToSend.putOpt("phoneVVCValidItem", inner);
            return jsonToSend;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
