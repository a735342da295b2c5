/*
 * Sends the entered password to security_validate.htm instead of validate_pwd.htm, reusing the
 * parent's callback for the reply.
 */
package verifypwd;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

public class ShortPwdPresenter extends PwdValidatePresenter {

    public ShortPwdPresenter(VerifyPwdFragment fragment) {
        super(fragment);
    }

    @Override
    public void validate(String password) {

        JSONObject jsonToSend = new JsonBuilder().addBizType().build();
        JSONObject inner = new JSONObject();
        // The password is wrapped as validContent inside an item whose key depends on the screen:
        // a ShortPwdFragment sends shortPwdValidItem.
        LogicUtil.jsonPut(inner, "validContent", password);
        // the long password page (after a wrong short one) sends the long password
        LogicUtil.jsonPut(jsonToSend, fragment instanceof LongPwdFragment ? "pwdValidItem" : "shortPwdValidItem", inner);

        // The uuid is added only when a verifyPwd controller is registered; otherwise the request
        // goes without it.
        VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
        if (controller != null) {
            LogicUtil.jsonPut(jsonToSend, "uuid", controller.uuid);
        }
        HttpClient.startRequest("security_validate.htm", jsonToSend, false, fragment.getActivity(), callback);
    }
}
