/*
 * Builds the same security_validate.htm request as the short-password presenter: the password goes
 * under validContent in pwdValidItem or shortPwdValidItem depending on the screen, and the
 * controller's uuid is added when one is present. It also forwards a businessType argument from
 * the fragment.
 */
package verifypwd;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

public class TextBuilder extends PwdValidatePresenter {

    public TextBuilder(VerifyPwdFragment fragment) {
        super(fragment);
    }

    @Override
    public void validate(String password) {

        JSONObject jsonToSend = new JsonBuilder().addBizType().build();
        JSONObject inner = new JSONObject();
        LogicUtil.jsonPut(inner, "validContent", password);

        if (fragment instanceof LongPwdFragment) {
            LogicUtil.jsonPut(jsonToSend, "pwdValidItem", inner);
        } else {
            LogicUtil.jsonPut(jsonToSend, "shortPwdValidItem", inner);
        }

        VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
        if (controller != null) {
            LogicUtil.jsonPut(jsonToSend, "uuid", controller.uuid);
        }

        // The key check means an absent businessType leaves the field out of the request instead
        // of sending null.
        if (fragment.getArguments().containsKey("businessType")) {
            LogicUtil.jsonPut(jsonToSend, "businessType", fragment.getArguments().getString("businessType"));
        }

        HttpClient.startRequest("security_validate.htm", jsonToSend, false, fragment.getActivity(), callback);
    }
}
