/*
 * Starts binding a new number. submit first asks the server whether the business may proceed.
 * ValidateCallback then sends an SMS code and opens the verify screen.
 */
package com.netease.epay.sdk.rephone.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;

import org.json.JSONObject;

public class BindNewPhonePresenter extends BasePresenter<BindNewPhoneActivity> {

    public BindNewPhonePresenter(BindNewPhoneActivity activity) {
        super(activity);
    }

    /**
     * Expects exactly two values, with the new phone number first. Any other count, or null,
     * returns without sending a request.
     */
    public void submit(String... args) {
        if (!isValidArgs(args))
            return;
        post("validate_allow_operate_business.htm", buildParams(args), new ValidateCallback(this, args));
    }

    JSONObject buildParams(String... args) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "phoneNo", args[0]);
        LogicUtil.jsonPut(jsonObject, "businessType", "modifyProtectPhone");
        return jsonObject;
    }

    boolean isValidArgs(String... args) {
        return args != null && args.length == 2;
    }
}
