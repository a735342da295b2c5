/*
 * Ticket that posts {"shortPayPwd": password} to short_pay_pwd_valid.htm, with Object as the
 * response class and no target train.
 */
package verifypwd;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.train.BaseTicket;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

public class ShortPwdValidTicket extends BaseTicket {

    private String password;

    public ShortPwdValidTicket(String password) {
        super(Object.class);
        this.password = password;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject jsonToSend = new JSONObject();
        // If put fails, the error is reported with code EP0603 and the object is returned without
        // the password.
        try {
            jsonToSend.put("shortPayPwd", password);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0603");
        }
        return jsonToSend;
    }

    @Override
    protected String url() {
        return "short_pay_pwd_valid.htm";
    }

    @Override
    protected Train getTargetTrain() {
        return null;
    }
}
