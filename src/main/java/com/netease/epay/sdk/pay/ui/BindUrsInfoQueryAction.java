/*
 * Runs the account-binding query through the router and reports the result to the pay controller.
 * On success it calls the controller's bind-query success hook and closes the activity; on failure
 * it hands the result's code and message to the controller as an event.
 */
package com.netease.epay.sdk.pay.ui;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

/**
 * 查询账号绑定信息的action
 */
public class BindUrsInfoQueryAction extends AbsPreCheckAction {
    final PayController controller;

    public BindUrsInfoQueryAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        // The cast requires a PayController; any other controller type fails here, at
        // construction.
        this.controller = (PayController) controller;
    }

    @Override
    public void execute() {
        ControllerRouter.route("queryAccountBind", act, null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    controller.onBindQuerySuccess(act);
                    act.finish();
                } else {
                    controller.deal(new BaseEvent(result.code, result.msg, act));
                }
            }
        });
    }
}
