/*
 * Fetches the password-free payment info for the controller's meldaToId before the sequence screen
 * opens. A successful response can end three ways. A missing body or info reports to Sentry and
 * ends through the fail callback. A null or empty sequence list shows a message dialog. Otherwise
 * this activity finishes and PaySequenceUpdateActivity opens with the returned id and list.
 * Failures the network layer does not handle are passed to the controller as a BaseEvent.
 */
package com.netease.epay.sdk.meldato.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.SetMeldaToSequenceController;
import com.netease.epay.sdk.meldato.model.DefaultPaySequence;
import com.netease.epay.sdk.meldato.model.OpenBaseInfo;
import com.netease.epay.sdk.meldato.model.MeldaToInfo;

import java.util.List;

import org.json.JSONObject;

public class PreFetchMeldaToInfoAction extends AbsPreCheckAction {

    /**
     * The constructor casts the base controller to this type, so any other controller type throws
     * ClassCastException there.
     */
    final SetMeldaToSequenceController controller;

    public PreFetchMeldaToInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (SetMeldaToSequenceController) controller;
    }

    @Override
    public void execute() {
        JSONObject json = new JsonBuilder().build();
        // The request is scoped by the controller's meldaToId.
        LogicUtil.jsonPut(json, "meldaToId", controller.meldaToId);
        HttpClient.startRequest("get_passwd_free_pay.htm", json, false, act, new AbsNetCallback<OpenBaseInfo>() {
            @Override
            public void success(FragmentActivity act, OpenBaseInfo openBaseInfo) {
                // Both the response and its meldaToInfo must be present before the list is read
                // below.
                if (openBaseInfo == null || openBaseInfo.meldaToInfo == null) {
                    LogUtil.e("PreFetchMeldaToInfoAction", "success: info is null");
                    ExceptionUtil.uploadSentry("EP2101");
                    ExitUtil.failCallback("FC2203", "服务器返回数据有误");
                } else if (openBaseInfo.meldaToInfo.defaultPaySequenceList == null ||
                        openBaseInfo.meldaToInfo.defaultPaySequenceList.size() == 0) {
                    // No activity is launched in this case, and the flow goes on only when the
                    // dialog button is pressed.
                    showDialogTips("FC2206", act.getString(R.string.epaysdk_passwd_free_pay_no_banks));
                } else {
                    // The current activity is finished before launching. The launch uses the
                    // action's own act field, not the callback's parameter.
                    act.finish();
                    MeldaToInfo meldaToInfo = openBaseInfo.meldaToInfo;
                    List<DefaultPaySequence> defaultPaySequenceList = meldaToInfo.defaultPaySequenceList;
                    PaySequenceUpdateActivity.launch(PreFetchMeldaToInfoAction.this.act,
                            meldaToInfo.meldaToId,
                            defaultPaySequenceList);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse res) {
                // The default failure handling runs first, and then the server's retcode and
                // retdesc go to the controller.
                super.onUnhandledFail(act, res);
                controller.deal(new BaseEvent(res.retcode, res.retdesc, PreFetchMeldaToInfoAction.this.act));
            }
        });
    }

    private void showDialogTips(final String retcode, String tips) {
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(retcode, tips, (dialog, buttonID) -> {
            // The controller is looked up by key when the button is pressed, not taken from the
            // field. If none is registered under that key, the SDK exits with FC2201.
            SetMeldaToSequenceController controller = ControllerRouter.getController("setMeldaToSequence");
            if (controller == null) {
                ExceptionUtil.uploadSentry("EP2102");
                ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
            } else {
                // The dialog's own retcode and tips text become the event passed to the
                // controller.
                controller.deal(new BaseEvent(retcode, tips, act));
            }
        }), act);
    }


}
