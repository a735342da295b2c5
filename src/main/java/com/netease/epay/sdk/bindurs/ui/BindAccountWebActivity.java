/*
 * Shows account binding in a web page, posting form data through PostWebViewFragment. It registers
 * AccountBindHandler for "accountBindResult" hybrid messages before the base activity sets up.
 * When the user aborts, it reports a FC0000 event to the "queryAccountBind" controller if that
 * controller exists.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.epay.bind.AccountBindHandler;
import app.epay.bind.PostWebViewFragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class BindAccountWebActivity extends WebViewActivity {
    /**
     * Form data travels in the "postFormData" intent extra.
     */
    public static void launch(Context context, String postFormData) {
        Intent intent = new Intent(context, BindAccountWebActivity.class);
        intent.putExtra("postFormData", postFormData);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        return PostWebViewFragment.newInstance(true, postFormData);
    }

    @Override
    public void handleUserAbort() {
        // The controller may not be registered; then the abort is silently dropped.
        BaseController controller = ControllerRouter.getController("queryAccountBind");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // Registered before super runs so the handler exists once the base activity sets up its
        // web content.
        Hybrid.addHandlerType("accountBindResult", AccountBindHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through back(null) instead of the default finish.
        back(null);// 返回键交给 back() 处理
    }
}
