/*
 * Gates the open-password-free page: it checks a remote demotion switch, optionally routes the
 * user through account binding, then requests opening info and launches OpenMeldaToActivity with
 * it. Two detours loop back into the same request: a successful account bind, and a successful
 * short password reset triggered by one retcode. Demotion, a failed sub-flow and an unhandled
 * server failure each reach the controller as a BaseEvent, directly or after the user dismisses a
 * message dialog. A reply lacking its info ends the SDK with a failure callback instead.
 */
package com.netease.epay.sdk.meldato.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.PasswdFreePayDemotionConfig;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.meldato.OpenMeldaToController;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.OpenBaseInfo;

import org.json.JSONObject;

public class PreFetchOpenMeldaToInfoAction extends AbsPreCheckAction {

    /**
     * Cast in the constructor, so this action requires an OpenMeldaToController.
     */
    final OpenMeldaToController controller;

    public PreFetchOpenMeldaToInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (OpenMeldaToController) controller;
    }

    @Override
    public void execute() {
        // Demotion applies only when not opening after a payment; with openAfterPay true the
        // config check is skipped entirely.
        if (!controller.openAfterPay && PasswdFreePayDemotionConfig.query().openDemotion()) {
            String tips = PasswdFreePayDemotionConfig.query().getOpenDemotionTips();
            // Null or empty configured tips fall back to a bundled string.
            tips = TextUtils.isEmpty(tips) ? act.getString(R.string.epaysdk_open_passwd_free_fail_tips) : tips;
            showDialogTips("FC2204", tips);
        } else {
            // A flag on the controller's bus decides whether the account must be bound before the
            // request.
            if (controller.getBus().needBindUrsAccount) {
                gotoBindUrsAccount();
            } else {
                preFechOpenMeldaToInfo();
            }
        }
    }

    private void gotoBindUrsAccount() {
        // Routes with no parameters. Success continues to the same request; failure hands the
        // sub-flow's code and message to the controller.
        ControllerRouter.route("queryAccountBind", act, null,
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            preFechOpenMeldaToInfo();
                        } else {
                            controller.deal(new BaseEvent(result.code, result.msg, act));
                        }
                    }
                });
    }

    private void preFechOpenMeldaToInfo() {
        // Unlike the sequence fetch, no id is added to the request body.
        HttpClient.startRequest("open_passwd_free_pay_check_with_info.htm", new JsonBuilder().build(), false, act,
                new AbsNetCallback<OpenBaseInfo>() {
                    @Override
                    public void success(FragmentActivity act, OpenBaseInfo info) {
                        // The activity is finished before the reply is checked, so both the launch
                        // and the failure path run after it closes.
                        PreFetchOpenMeldaToInfoAction.this.act.finish();
                        // Both the wrapper and its meldaToInfo must be present; either
                        // missing is treated as a bad server reply.
                        if (info != null && info.meldaToInfo != null) {
                            gotoOpenPage(info);
                        } else {
                            ExceptionUtil.uploadSentry("EP2101");
                            ExitUtil.failCallback("FC2203", "服务器返回数据有误");
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                        // An empty retdesc falls back to a fixed message, so the dialog always has
                        // text.
                        showDialogTips(response.retcode, TextUtils.isEmpty(response.retdesc) ? "示例钱包免密能力尚在测试阶段，未对全部用户开放，敬请期待！" : response.retdesc);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // this retcode asks for a short payment password to be set first
                        if (TextUtils.equals("069045", response.retcode)) {
                            gotoSetShortPwd();
                            return true;
                        }
                        // Any other retcode keeps the base class's handling.
                        return super.parseFailureBySelf(response);
                    }
                });

    }

    private void showDialogTips(final String retcode, String tips) {
        // The dialog and button id are ignored, so any dismissal reports the same retcode and tips
        // to the controller.
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(retcode, tips, (dialog, buttonID) -> {
            controller.deal(new BaseEvent(retcode, tips, act));
        }), act);
    }

    private void gotoSetShortPwd() {
        // After a successful reset the request is retried. Failure passes the sub-flow's code and
        // message to the controller.
        ControllerRouter.route("resetPwd",
                act, ControllerJsonBuilder.getResetPwdJsonForResult(false, 2, true),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            JSONObject data = result.otherParams;
                            // With no otherParams, the request is retried without updating the
                            // controller.
                            if (data != null) {
                                // The reset flow's "psw" value is stored on the controller before
                                // the retry.
                                controller.setPayInfoId(data.optString("psw"));
                            }
                            preFechOpenMeldaToInfo();
                        } else {
                            controller.deal(new BaseEvent(result.code, result.msg, act));
                        }
                    }
                });
    }

    private void gotoOpenPage(OpenBaseInfo info) {
        // Launched from the activity that was finished in the success callback.
        OpenMeldaToActivity.launch(act, info);
    }

}
