/*
 * Starts the bind flow by asking the server for the user's bind status and choosing what happens
 * next. execute sends the query with a degrade flag, and success runs its checks in a fixed order:
 * business demotion, missing data, already bound, then degrade. Each of these ends the flow itself
 * and stops the chain. Only when all pass is the response kept, the bind page shown and the
 * agreements stored on the controller. The kept response lets showAgain, reached from
 * BindAccountPresenter after some bind failures, rebuild the same page.
 */
package com.netease.epay.sdk.bindurs.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.bindurs.QueryAccountBindInfoController;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.BindAccountInfo;
import com.netease.epay.sdk.bindurs.model.PayAccount;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.List;

import org.json.JSONObject;

public class QueryAccoutBindInfoAction extends AbsPreCheckAction {
    final QueryAccountBindInfoController controller;
    private BindAccountInfo bindAccountInfo;

    public QueryAccoutBindInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (QueryAccountBindInfoController) controller;
        this.controller.setActivity(act);
    }

    @Override
    public void execute() {
        JSONObject json = new JsonBuilder().build();
        boolean needDegrade = needDegrade();
        LogicUtil.jsonPut(json, "sdkDegradeFlag", needDegrade);
        // needDegrade is computed once and reused in the success callback, so the request flag and
        // the later degrade branch always agree.
        HttpClient.startRequest("query_account_bind_info.htm", json, false, act, new AbsNetCallback<BindAccountInfo>() {
            @Override
            public void success(FragmentActivity activity, BindAccountInfo bindAccountInfo) {
                // Runs first because it reports even a null response; it handles null itself by
                // sending false for every field.
                if (isBusinessDegrade(bindAccountInfo)) {
                    return;
                }

                // Must precede the two checks below, which read fields of the response without a
                // null check.
                if (bindAccountInfoInvalide(bindAccountInfo)) {
                    return;
                }

                if (bindAccountFinished(bindAccountInfo)) {
                    return;
                }

                if (bindAccountDegrade(needDegrade, bindAccountInfo)) {
                    return;
                }

                // Kept before the page is shown so that showAgain can later rebuild the same page
                // from it.
                QueryAccoutBindInfoAction.this.bindAccountInfo = bindAccountInfo;
                showBindAccountPage(bindAccountInfo);
                QueryAccoutBindInfoAction.this.controller.setAgreements(bindAccountInfo.registerAgreements);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Base failure handling runs first, then the flow ends with the server's retcode
                // and retdesc.
                super.onUnhandledFail(activity, response);
                QueryAccoutBindInfoAction.this.controller.deal(new BaseEvent(response.retcode, response.retdesc, act));
            }
        });
    }

    private boolean bindAccountInfoInvalide(BindAccountInfo bindAccountInfo) {
        if (bindAccountInfo == null) {
            ExceptionUtil.uploadSentry("EP2601");
            controller.deal(new BaseEvent("FC2501", "服务器返回数据有误", act));
            return true;
        }
        return false;
    }

    /**
     * An already-bound account clears the controller's need-to-bind flag and ends with success and
     * a resource message.
     */
    private boolean bindAccountFinished(BindAccountInfo bindAccountInfo) {
        if (bindAccountInfo.bindUrsAccountFlag) {
            controller.clearNeedBindUrs();
            controller.deal(new BaseEvent(ErrorConstant.SUCCESS, act.getString(R.string.epaysdk_sac_bind_urs_account), act));
            return true;
        }
        return false;
    }

    /**
     * needDegrade is false whenever needDemotion is set, so this branch and the business demotion
     * above never both apply; a degrade without a form ends with FC2501.
     */
    private boolean bindAccountDegrade(boolean needDegrade, BindAccountInfo bindAccountInfo) {
        if (needDegrade) {
            if (bindAccountInfo.hasDegradeForm()) {
                BindAccountWebActivity.launch(act, bindAccountInfo.sdkDegradeForm);
            } else {
                ExceptionUtil.uploadSentry("EP2602");
                controller.deal(new BaseEvent("FC2501", "服务器返回数据有误", act));
            }
            return true;
        }
        return false;
    }

    /**
     * 需要降级时，直接回传账号绑定状态
     */
    private boolean isBusinessDegrade(BindAccountInfo bindAccountInfo) {
        // Example: demotion on and a response with pay accounts but no bind and no mobile account
        // gives bindUrsAccountFlag false, hasPayAccounts true, hasMobileAccount false, sent as the
        // event's obj with code FC1642.
        if (controller.needDemotion) {
            BaseEvent baseEvent = new BaseEvent("FC1642", "", act);
            JSONObject data = new JSONObject();
            LogicUtil.jsonPut(data, "bindUrsAccountFlag", bindAccountInfo != null && bindAccountInfo.bindUrsAccountFlag);
            LogicUtil.jsonPut(data, "hasPayAccounts", bindAccountInfo != null && bindAccountInfo.hasPayAccounts());
            LogicUtil.jsonPut(data, "hasMobileAccount", bindAccountInfo != null && bindAccountInfo.hasMobileAccount());
            baseEvent.obj = data;
            controller.deal(baseEvent);
            return true;
        }
        return false;
    }

    /**
     * Demotion forces false; a router without account-switch support forces true; otherwise the
     * result follows the bindAccountDegrade rule in the loaded config, or false when no config is
     * loaded.
     */
    private boolean needDegrade() {
        if (controller.needDemotion) {
            return false;
        }
        if (!ControllerRouter.supportSwitchAccount()) {
            return true;
        }
        // 配置为降级
        return BaseData.sCfgData != null &&
                DemoteCfgData.processRuleResult(act, BaseData.sCfgData.bindAccountDegrade);
    }

    /**
     * Accounts found on the response go to a list fragment hosted in act; with none, the real-name
     * guide opens instead.
     */
    private void showBindAccountPage(BindAccountInfo bindAccountInfo) {
        if (bindAccountInfo.hasPayAccounts()) {
            showBindPayAccountList(bindAccountInfo.payAccounts);
        } else {
            showRealNameGuide();
        }
    }

    private void showBindPayAccountList(List<PayAccount> payAccounts) {
        LogicUtil.showFragmentInActivity(BindPayAccountFragment.newInstance(payAccounts), act);
    }

    private void showRealNameGuide() {
        BindAccountRealNameGuideActivity.start(act);
        // act is finished after starting the guide, so the guide replaces it rather than stacking
        // on it.
        act.finish();
    }

    /**
     * Reuses the response stored by the last successful query that reached the bind page.
     */
    void showAgain() {
        showBindAccountPage(bindAccountInfo);
    }
}
