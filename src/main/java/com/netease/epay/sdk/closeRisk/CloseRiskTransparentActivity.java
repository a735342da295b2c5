/*
 * Shows a fixed layout and sends one request that either turns password protection off or on,
 * chosen by the "type" extra. The result goes to the controller registered as "close_risk". launch
 * builds the intent, onCreateSdkActivity picks the endpoint, and both callbacks report success or
 * failure to that controller in the same way.
 */
package com.netease.epay.sdk.closeRisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

public class CloseRiskTransparentActivity extends SdkActivity {

    /**
     * Puts the type in the extras. With CLEAR_TOP, if an instance already sits in the task, the
     * activities above it are closed instead of stacking another copy.
     */
    public static void launch(Context from, int type) {
        Intent intent = new Intent(from, CloseRiskTransparentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);

        Intent intent = getIntent();
        // A missing intent or extra falls back to 2, so the default is the shutdown request. Any
        // other value, such as 1, sends the open request.
        int type = intent != null ? intent.getIntExtra("type", 2) : 2;
        if (type == 2) {
            HttpClient.startRequest("shutdown_pwd_protect_status.htm", new JsonBuilder().build(), true, this, shutdownCallback);
        } else {
            HttpClient.startRequest("open_pwd_protect_status.htm", new JsonBuilder().build(), true, this, openCallback);
        }
    }

    /**
     * The result body is ignored and only a SUCCESS event is passed on. If no "close_risk"
     * controller is registered, the outcome is dropped silently.
     */
    private NetCallback shutdownCallback = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            CloseRiskController controller = ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, CloseRiskTransparentActivity.this));
            }
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            // The base failure handling runs before the controller receives the failed response.
            super.onUnhandledFail(activity, response);
            CloseRiskController controller = ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent(response, CloseRiskTransparentActivity.this));
            }
        } };

    /**
     * Mirrors shutdownCallback for the open request, so both outcomes reach the controller in the
     * same form.
     */
    private NetCallback openCallback = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            CloseRiskController controller = ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, CloseRiskTransparentActivity.this));
            }
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            super.onUnhandledFail(activity, response);
            CloseRiskController controller = ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent(response, CloseRiskTransparentActivity.this));
            }
        } };
}
