/*
 * Drives the open-service flow. It reads OpenBaseInfo from the host activity's intent, builds a
 * request with an optional encrypted password and a list of pay-sequence ids, and posts it to
 * open_passwd_free_pay.htm. The outcome goes to the OpenMeldaToController. The controller is
 * looked up once in the constructor and reused by every callback. baseInfo is set only in
 * loadBaseInfo, and the pay-sequence helpers read it, so until it loads the default sequence list
 * is empty. A host activity that implements PaySequenceSource can supply its own sequence list,
 * which takes priority over the defaults.
 */
package meldato.open;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.meldato.OpenMeldaToController;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;
import com.netease.epay.sdk.meldato.model.OpenBaseInfo;
import com.netease.epay.sdk.meldato.model.OpenResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenPasswdPresenter implements OpenPresenter {
    private OpenView view;
    private OpenBaseInfo baseInfo;
    /**
     * Looked up once at construction; onIgnore and the network callbacks use it without a null
     * check.
     */
    private OpenMeldaToController controller;

    public OpenPasswdPresenter(OpenView view) {
        this.view = view;
        controller = (OpenMeldaToController) ControllerRouter.getController("openMeldaTo");
    }

    /**
     * Returns an empty list until loadBaseInfo has stored an info object with meldaToInfo and a
     * default sequence list.
     */
    private List<String> getDefaultPaySequenceIds() {
        if (baseInfo != null && baseInfo.meldaToInfo != null && baseInfo.meldaToInfo.defaultPaySequenceList != null) {
            return toIdList(baseInfo.meldaToInfo.defaultPaySequenceList);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * @return 是否有错，有错时内部会回调失败
     */
    private boolean checkActivityAlive() {
        // For the fragment view, getHostActivity returns getActivity, so this also catches a
        // fragment that is no longer attached.
        boolean error = view == null || view.getHostActivity() == null;
        if (error) {
            ExceptionUtil.uploadSentry("EP2103");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
            return true;
        }
        return false;
    }

    @Override
    public void loadBaseInfo() {
        if (checkActivityAlive()) return;
        Intent intent = view.getHostActivity().getIntent();
        if (intent == null) {
            ExceptionUtil.uploadSentry("EP2104");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
            return;
        }
        // A missing extra yields null, which showBaseInfo treats as an error and exits on.
        baseInfo = (OpenBaseInfo) intent.getSerializableExtra("extra_key_base_pay_info");
        view.showBaseInfo(baseInfo);
    }

    /**
     * A non-empty list from a PaySequenceSource host wins; a null or empty one falls back to the
     * defaults. Example: host holds [] and the defaults are ids A and B, so the result is
     * ["A","B"].
     */
    public List<String> getSelectedPaySequenceIds() {
        if (view != null && view.getHostActivity() instanceof PaySequenceSource) {
            List<DefaultPaySequence> list = ((PaySequenceSource) view.getHostActivity()).getPaySequences();
            if (list != null && list.size() > 0) {
                return toIdList(list);
            }
        }
        return getDefaultPaySequenceIds();
    }

    @Override
    public void submitOpen(String encryptedPwd) {
        if (checkActivityAlive()) return;

        JSONObject params = new JsonBuilder().build();

        // Both password fields are added together or not at all; null or "" sends neither.
        if (!TextUtils.isEmpty(encryptedPwd)) {
            LogicUtil.jsonPut(params, "payPwdAes", encryptedPwd);
            LogicUtil.jsonPut(params, "challengeType", "paypwd");
        }
        // Always sent, even as an empty array [] when no sequence is known.
        LogicUtil.jsonPut(params, "defaultPaySequence", new JSONArray(getSelectedPaySequenceIds()));

        // Every outcome below ends in controller.deal, so the controller always hears the result.
        HttpClient.startRequest("open_passwd_free_pay.htm", params, false, view.getHostActivity(), new AbsNetCallback<OpenResponseInfo>() {
            @Override
            public void success(FragmentActivity activity, OpenResponseInfo response) {
                // The event carries the SUCCESS code; its obj payload is filled in by the branch
                // below.
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, activity.getString(R.string.epaysdk_open_success), activity);
                JSONObject result = new JSONObject();
                // When openAfterPay is set, the result carries the server status and the screen is left
                // untouched; otherwise the screen shows success and reports isOpenStatus 1.
                if (controller.openAfterPay) {
                    LogicUtil.jsonPut(result, "meldaToStatus", response.meldaToStatus);
                } else {
                    view.showOpenSuccess();
                    ToastUtil.show(activity, R.string.epaysdk_open_success);
                    LogicUtil.jsonPut(result, "isOpenStatus", 1);
                }
                event.obj = result;
                controller.deal(event);
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                // Risk blocks and other unhandled failures take the same path.
                handleFail(activity);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                handleFail(activity);
            }

            private void handleFail(FragmentActivity activity) {
                // Both modes send FC2205. Without openAfterPay the user gets a toast; with it, the
                // payload sets meldaToStatus to "fail", matching the key that success uses.
                BaseEvent event = new BaseEvent("FC2205", activity.getString(R.string.epaysdk_open_fail), activity);
                if (!controller.openAfterPay) {
                    ToastUtil.show(activity, R.string.epaysdk_open_fail);
                } else {
                    JSONObject result = new JSONObject();
                    LogicUtil.jsonPut(result, "meldaToStatus", "fail");
                    event.obj = result;
                }
                controller.deal(event);
            }
        });
    }

    @Override
    public void onIgnore() {
        if (checkActivityAlive()) return;
        // The host is finished first, then the controller is told of the user exit with FC0000.
        view.finishHost();
        controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
    }

    @Override
    public void selectPaySequence() {
        // Does nothing unless the host activity is a PaySequenceSource.
        if (view != null && view.getHostActivity() instanceof PaySequenceSource) {
            PaySequenceSource source = (PaySequenceSource) view.getHostActivity();
            // setPaySequences is called either way: with the current non-empty list set back on
            // itself, or with the defaults. If neither exists because baseInfo is not loaded, it
            // is not called.
            if (source.getPaySequences() != null && source.getPaySequences().size() > 0) {
                source.setPaySequences(source.getPaySequences());
            } else {
                if (baseInfo != null && baseInfo.meldaToInfo != null) {
                    source.setPaySequences(baseInfo.meldaToInfo.defaultPaySequenceList);
                }
            }
        }
    }

    /**
     * Keeps the input order and any duplicate ids; null input gives an empty list.
     */
    private List<String> toIdList(List<DefaultPaySequence> list) {
        if (list == null) {
            return new ArrayList<>();
        } else {
            List<String> result = new ArrayList<>();
            for (DefaultPaySequence paySequence : list) {
                result.add(paySequence.id);
            }
            return result;
        }
    }
}
