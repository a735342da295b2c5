/*
 * Drives binding an account to the user's payment identity and then ends the surrounding
 * controller flow. The view is held weakly, so each call re-reads it and a missing view ends the
 * flow with the internal-error code. bindUrsAccount encrypts and posts the account; a returned
 * token and nonce go to the register route, whose success leads to onLoginFinished, which may
 * first check for a short password and route to password setup. Outcomes reach controller.deal
 * directly or after a dialog, and some failures re-show the bind page instead.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.bindurs.QueryAccountBindInfoController;
import com.netease.epay.sdk.bindurs.model.BindUrsAccountResp;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * T lets a subclass require a richer view contract, as SmsBindAccountPresenter does with
 * SmsBindAccountView, while sharing the bind and register steps.
 */
public class BindAccountPresenter<T extends BindAccountPresenter.BindAccountView> {
    protected final QueryAccountBindInfoController controller;
    /**
     * Weak so the presenter does not keep the view alive; get() can return null at any later call,
     * which is why callers check it and fall back to the internal-error event.
     */
    protected final WeakReference<T> viewRef;

    public BindAccountPresenter(T view) {
        viewRef = new WeakReference<>(view);
        // The controller comes from the router under the "queryAccountBind" key and carries the
        // state shared with QueryAccoutBindInfoAction, such as agreements and the need-to-bind
        // flag.
        this.controller = (QueryAccountBindInfoController) ControllerRouter.getController("queryAccountBind");
    }

    /**
     * The callback ignores controllerResult, so whatever happens in password setup, the flow then
     * ends with a success event.
     */
    private void openSetPassword() {
        ControllerRouter.route("setPwd", getHostActivity(), ControllerJsonBuilder.getSetPwdJson(false, false, null, 1), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, "", getHostActivity()));
            }
        });
    }

    private void showLoginSuccess() {
        // Shown on the framework's current activity rather than the host, so the toast does not
        // depend on the weakly held view.
        ToastUtil.show(FrameworkActivityManager.getInstance().currentActivity(), "登录成功");
    }

    void onUserCancel() {
        dealEvent("FC0000", "用户手动退出该业务");
    }

    void onInternalError() {
        dealEvent("FC0302", "SDK内部出现错误退出");
    }

    protected FragmentActivity getHostActivity() {
        // Returns null once the view is collected; that null is passed on as-is into BaseEvent and
        // routing calls.
        return viewRef.get() == null ? null : viewRef.get().getActivity();
    }

    /**
     * Only the activity, active state, mobile number and account id must be implemented; the other
     * callbacks default to doing nothing.
     */
    interface BindAccountView {
        FragmentActivity getActivity();

        boolean isActive();

        default void showLoading() {
        }

        String getMobileNo();

        default void onChangeMobile() {
        }

        default void hideLoading() {
        }

        String getAccountId();

        default void onBindResult(String clientRequestId, boolean success, NewBaseResponse response) {
        }
    }

    /**
     * The list is stored on the controller by QueryAccoutBindInfoAction after its bind-info query
     * succeeds.
     */
    List<SignAgreementInfo> getRegisterAgreements() {
        return controller.getAgreements();
    }

    protected void onLoginFinished() {
        showLoginSuccess();

        // Cleared before branching, so the flag is gone even if the later account-info lookup or
        // password setup does not finish.
        controller.clearNeedBindUrs();
        if (shouldQueryAccountInfo()) {
            queryAccountInfo();
        } else {
            controller.deal(new BaseEvent(ErrorConstant.SUCCESS, "", getHostActivity()));
        }
    }

    /**
     * The base flow ends right after login; SmsBindAccountPresenter returns true to add the
     * short-password check.
     */
    boolean shouldQueryAccountInfo() {
        return false;
    }

    protected void dealEvent(String code, String msg) {
        controller.deal(new BaseEvent(code, msg, getHostActivity()));
    }

    /**
     * salt is the nonce from the bind response; the register route's success joins the common
     * onLoginFinished path, and its failure ends the flow with the route's own code and message.
     */
    void registerUrs(String epayToken, String salt) {
        JSONObject registerJson = ControllerJsonBuilder.getRegisterJson(false, true);
        LogicUtil.jsonPut(registerJson, "epayToken", epayToken);
        LogicUtil.jsonPut(registerJson, "reRegisterSalt", salt);
        ControllerRouter.route("register", getHostActivity(), registerJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // A null result sends no event, so the flow neither continues nor ends here.
                if (controllerResult != null) {
                    if (controllerResult.isSuccess) {
                        onLoginFinished();
                    } else {
                        dealEvent(controllerResult.code, controllerResult.msg);
                    }
                }
            }
        });
    }

    void bindUrsAccount(String account) {
        if (viewRef.get() == null) {
            onInternalError();
            return;
        }

        // The controller records the account, account id and mobile before the request, so it
        // holds them whether or not the bind succeeds.
        controller.updateAccountInfo(account, viewRef.get().getAccountId(), viewRef.get().getMobileNo());
        HttpClient.startRequest("account_bind_urs.htm", buildBindParams(account), false, viewRef.get().getActivity(), new NetCallback<BindUrsAccountResp>() {
            @Override
            public void success(FragmentActivity activity, BindUrsAccountResp bindUrsAccountResp) {
                // The view is told success before the token check, so a response without a token
                // still reports true to the view and then ends with FC2501.
                notifyBindResult(clientRequestId, true, null);
                if (bindUrsAccountResp == null || TextUtils.isEmpty(bindUrsAccountResp.token)) {
                    dealEvent("FC2501", "返回token为空");
                    return;
                }
                registerUrs(bindUrsAccountResp.token, bindUrsAccountResp.nonce);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                notifyBindResult(clientRequestId, false, response);
                // Three retcodes each open their own dialog and skip the base failure handling;
                // any other code falls to the last branch.
                if ("050025".equals(response.retcode)) {
                    showRiskDialog(activity, response.retdesc);
                } else if ("069054".equals(response.retcode)) {
                    showKnownMessage(activity, response);
                } else if ("069081".equals(response.retcode)) {
                    showNotMatchDialog(activity, response.retdesc);
                } else {
                    // Only when the view is gone or inactive is the bind page re-shown or the flow
                    // ended; the base handling below runs either way.
                    if (viewRef.get() == null || !viewRef.get().isActive()) {
                        showAgainOrDeal(response);
                    }
                    super.onUnhandledFail(activity, response);
                }
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                // These three codes bypass the base risk handling and go to showAgainOrDeal, the
                // same path used for inactive views.
                if ("069056".equals(response.retcode)
                        || "050002".equals(response.retcode)
                        || "050025".equals(response.retcode)) {
                    showAgainOrDeal(response);
                } else {
                    super.onRiskBlock(activity, response);
                }
            }

            private void showKnownMessage(FragmentActivity activity, NewBaseResponse response) {
                // The flow stays open until the single button is tapped, which ends it with the
                // server's own retcode and retdesc.
                TitleMessageFragment titleMessageFragment = new TitleMessageFragment.Builder()
                        .setMsg(response.retdesc)
                        .setBtnContent("我知道了")
                        .setCallback(() -> dealEvent(response.retcode, response.retdesc)).build();
                LogicUtil.showFragmentKeepAll(titleMessageFragment, titleMessageFragment.getClass().getSimpleName(), activity);
            }

            void showNotMatchDialog(FragmentActivity activity, final String msg) {
                // Left ends the flow with the user-cancel code; right asks the view to switch to
                // another mobile number, or ends with the internal-error code if the view is gone.
                LogicUtil.showFragmentWithConfig(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public void leftClick() {
                        dealEvent("FC0000", "用户手动退出该业务");
                    }

                    @Override
                    public void rightClick() {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onChangeMobile();
                        } else {
                            dealEvent("FC0302", "SDK内部出现错误退出");
                        }
                    }

                    @Override
                    public String getMsg() {
                        return msg;
                    }

                    @Override
                    public String getLeft() {
                        return "取消";
                    }

                    @Override
                    public String getRight() {
                        return "更换其他手机号";
                    }
                }), "TwoButtonMessageFragment#notmatch", getHostActivity(), false, true);
            }

            // The right button opens the payment app's security page, falling back to the download
            // URL in BaseData.
            private void showRiskDialog(FragmentActivity activity, final String msg) {
                LogicUtil.showFragmentWithConfig(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public void rightClick() {
                        AppUtils.goEpayAppOrFallbackUrl(getHostActivity(), "epay163://epay.163.com/security", BaseData.epayAppDownloadURL);
                    }

                    @Override
                    public String getMsg() {
                        return msg;
                    }

                    @Override
                    public String getLeft() {
                        return "更换其他账号";
                    }

                    @Override
                    public String getRight() {
                        return "前往申诉";
                    }
                }), "TwoButtonMessageFragment#risk", getHostActivity(), false, true);
            }

            // Looks for the first CommonEntranceActivity on the stack; if its action is a
            // QueryAccoutBindInfoAction, that action rebuilds the bind page from its stored
            // response, otherwise the flow ends with the server's code.
            private void showAgainOrDeal(NewBaseResponse response) {
                Activity topAct = FrameworkActivityManager.getInstance().findFirstTop(ac -> ac instanceof CommonEntranceActivity);
                if (topAct instanceof CommonEntranceActivity && ((CommonEntranceActivity) topAct).getAction() instanceof QueryAccoutBindInfoAction) {
                    ((QueryAccoutBindInfoAction) ((CommonEntranceActivity) topAct).getAction()).showAgain();
                } else {
                    dealEvent(response.retcode, response.retdesc);
                }
            }
        }, true);
    }

    /**
     * The account is AES-encrypted with a key derived from the top bus and then Base64-encoded;
     * subclasses add their own fields on top of this object.
     */
    JSONObject buildBindParams(String account) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "bindAccount", SdkBase64.encode(AES.encode(account, DigestUtil.getAesKey(ControllerRouter.getTopBus()))));
        return json;
    }

    void notifyBindResult(String clientRequestId, boolean success, NewBaseResponse response) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onBindResult(clientRequestId, success, response);
        }
    }

    /**
     * Reached only when shouldQueryAccountInfo is true; a missing short password routes to setup,
     * an existing one sets the global flag and ends with success.
     */
    private void queryAccountInfo() {
        HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, getHostActivity(), new NetCallback<AccountInfoDto>() {
            @Override
            public void success(FragmentActivity activity, AccountInfoDto accountInfoDto) {
                AccountInfoDto.Info info = accountInfoDto.accountInfo;
                if (info != null) {
                    if (info.hasShortPwd) {
                        BaseData.hasShortPwd = true;
                        controller.deal(new BaseEvent(ErrorConstant.SUCCESS, "", getHostActivity()));
                    } else {
                        openSetPassword();
                    }
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // A failed lookup is treated as success, so it never blocks finishing the bind
                // flow.
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, "", getHostActivity()));
            }
        });
    }
}
