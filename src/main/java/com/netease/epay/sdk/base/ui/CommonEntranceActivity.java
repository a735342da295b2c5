/*
 * Entrance screen that reads a controller name, a pre-check action class name and a business id
 * from its launch intent, then runs that action. It looks up the controller through
 * ControllerRouter, builds the action by reflection with this activity and the controller, and
 * calls execute. A missing controller only finishes the screen. A missing or unbuildable action,
 * or an exception from execute, first sends an error event to the controller and then finishes. On
 * destroy the id is cleared and the action is destroyed.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * 按类名创建并执行预检查动作的入口页面，失败时关闭页面
 */
public class CommonEntranceActivity extends SdkActivity {

    public static final String KEY_CURRENT_CONTROLLER = "biz-current-controller";
    public static final String KEY_PRE_CHECK_ACTION = "biz-pre-check-action";
    public static final String BIZ_ID = "biz-uuid";

    private String controllerName;
    private String actionName;
    private BaseController controller;
    private AbsPreCheckAction action;
    public String uuid;


    /**
     * The three extras are read back in onCreateSdkActivity under these same keys.
     */
    public static void start(Context ctx, String currentControllerName, String actionName, String uuid) {
        Intent intent = new Intent(ctx, CommonEntranceActivity.class);
        intent.putExtra(KEY_PRE_CHECK_ACTION, actionName);
        intent.putExtra(KEY_CURRENT_CONTROLLER, currentControllerName);
        intent.putExtra(BIZ_ID, uuid);
        ctx.startActivity(intent);
    }

    public String bizId(){
        return uuid;
    }


    public AbsPreCheckAction getAction() {
        return action;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        controllerName = intent.getStringExtra(KEY_CURRENT_CONTROLLER);
        actionName = intent.getStringExtra(KEY_PRE_CHECK_ACTION);
        uuid = intent.getStringExtra(BIZ_ID);
        // Without a controller there is nothing to report to, so these early exits skip
        // failedOnExecution.
        if(TextUtils.isEmpty(controllerName)){
            close();
            return;
        }
        controller = ControllerRouter.getController(controllerName);
        if (controller == null) {
            close();
            return;
        }
        // From here the controller is known, so each failure is reported to it before closing.
        if(TextUtils.isEmpty(actionName)){
            failedOnExecution();
            close();
            return;
        }
        createAction();
        if (action == null) {
            failedOnExecution();
            close();
            return;
        }
        try {
            action.execute();
        } catch (Exception e) {
            failedOnExecution();
            close();
        }

    }

    private void close() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uuid = null;
        // The action stays null if onCreateSdkActivity returned early or reflection failed.
        if (action != null) {
            action.destroy();
        }
    }

    private void createAction() {
        try {
            // The class must extend AbsPreCheckAction and have a public (SdkActivity,
            // BaseController) constructor; any lookup, construction or cast failure leaves action
            // null.
            action = (AbsPreCheckAction) Class.forName(actionName).getConstructor(SdkActivity.class, BaseController.class).newInstance(this, controller);
        } catch (Exception e) {
        }
    }

    private void failedOnExecution() {
        // Passes error code FC0302 to the controller, with this activity attached.
        controller.deal(new BaseEvent("FC0302", "SDK内部出现错误退出", this));
    }


}
