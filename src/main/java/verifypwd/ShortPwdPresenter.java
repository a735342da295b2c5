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
    public void validate(String p) {

        JSONObject jsonToSend = new JsonBuilder().addBizType().build();
        JSONObject shortPwd = new JSONObject();
        LogicUtil.jsonPut(shortPwd, "validContent", p);
        LogicUtil.jsonPut(jsonToSend, "shortPwdValidItem", shortPwd);

        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        if (controller != null) {
            LogicUtil.jsonPut(jsonToSend, "uuid", controller.d);
        }
        HttpClient.startRequest("security_validate.htm", jsonToSend, false, fragment.getActivity(), callback);
    }
}
