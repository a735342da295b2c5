/*
 * Runs the precheck behind the entrance screen. A valid QueryBizPrecheck opens ChangePhoneActivity
 * with its precheck list. An invalid one is reported to Sentry and finishes the screen with
 * FC1904. Code 090070 shows a customer-service dialog instead of the default failure handling.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

public class BindPhonePresenter extends BasePresenter<ChangePhoneEntranceActivity> {

    public BindPhonePresenter(ChangePhoneEntranceActivity activity) {
        super(activity);
    }

    public void queryPrecheck(String... args) {
        post("query_biz_precheck_list.htm", buildParams(args), new NetCallback<QueryBizPrecheck>() {
            @Override
            public void success(FragmentActivity activity, QueryBizPrecheck bizPrecheck) {
                handlePrecheck(bizPrecheck);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // After the default failure handling, the screen finishes with the server's code
                // and message only when it says the event should be reported; otherwise it stays
                // open.
                if (BindPhonePresenter.this.activity.shouldReportEvent())
                    BindPhonePresenter.this.activity.finishWithEvent(new BaseEvent(response.retcode, response.retdesc));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true marks 090070 as handled here, so the default failure path is
                // skipped. Other codes, or a null response, fall through to the parent.
                if (response != null && TextUtils.equals("090070", response.retcode)) {
                    BindPhonePresenter.this.activity.showCustomerServiceDialog(response.retcode, response.retdesc);
                    return true;
                }
                return super.parseFailureBySelf(response);
            }
        });

    }

    /**
     * The request body carries only the business type on top of what JsonBuilder supplies.
     */
    JSONObject buildParams(String... args) {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "businessType", "modifyProtectPhone");
        return jsonObject;
    }

    private void handlePrecheck(QueryBizPrecheck queryBizPrecheck) {
        // A null result and one that fails validate are treated the same way: a Sentry report
        // tagged EP0029_P, then the screen finishes with error code FC1904.
        if (queryBizPrecheck == null || !queryBizPrecheck.validate()) {
            ExceptionUtil.uploadSentry("EP0029_P");
            activity.finishWithEvent(new BaseEvent("FC1904", "\u53c2\u6570\u975e\u6cd5"));
        } else
            ChangePhoneActivity.start(activity, queryBizPrecheck.preCheckList);
    }
}
