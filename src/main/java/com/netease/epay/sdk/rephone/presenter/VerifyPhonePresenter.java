/*
 * Submits the phone-change verification to "modify_security_phone.htm" when given exactly three
 * strings: auth code, phone number and checkUuid. On success it closes the activity with a success
 * event carrying the formatted phone number. Retcode "090087" is handled locally, and every other
 * failure goes to the default handling.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;

public class VerifyPhonePresenter extends BasePresenter<VerifyPhoneActivity> {

    public VerifyPhonePresenter(VerifyPhoneActivity activity) {
        super(activity);
    }

    /**
     * Invalid input is dropped silently. No request is sent and no error is shown.
     */
    public void submitVerify(String... args) {
        if (!isValidArgs(args))
            return;
        post("modify_security_phone.htm", buildParams(args), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object data) {
                // args[1] is the phone number. It is formatted before it goes into the event's
                // obj.
                VerifyPhonePresenter.this.activity.finishWithEvent(buildEvent(LogicUtil.formatPhoneNumber(args[1])));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true marks this retcode as handled here. It shows the failure, then
                // unwinds the activity stack relative to ChangePhoneActivity instead of staying on
                // this screen.
                if (response != null && TextUtils.equals("090087", response.retcode)) {
                    showFailure(response);
                    FrameworkActivityManager.getInstance().popAndFinishAboveAndWithoutClass(ChangePhoneActivity.class);
                    return true;
                }
                return super.parseFailureBySelf(response);
            }


        });
    }

    /**
     * A null array or any count other than three fails. This also guards the args[0..2] reads in
     * buildParams.
     */
    boolean isValidArgs(String... args) {
        return args != null && args.length == 3;
    }


    /**
     * Starts from the JsonBuilder base object and adds the three values in argument order.
     */
    JSONObject buildParams(String... args) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "phoneAuthCode", args[0]);
        LogicUtil.jsonPut(jsonObject, "phoneNo", args[1]);
        LogicUtil.jsonPut(jsonObject, "checkUuid", args[2]);
        return jsonObject;
    }

    /**
     * A null message with ErrorConstant.SUCCESS marks the event as success. The caller reads the
     * phone number from obj.
     */
    private BaseEvent buildEvent(String phone) {
        BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null);
        event.obj = phone;
        return event;
    }
}
