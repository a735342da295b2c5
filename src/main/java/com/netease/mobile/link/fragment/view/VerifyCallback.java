/*
 * Handles the BindTask reply for SmsVerifyPage. The loading dialog is dismissed first, a failure
 * shows the server message as a toast, and a success branches on the page's isUpdateFlow().
 */
package com.netease.mobile.link.fragment.view;

import com.netease.mobile.link.net.model.BindResult;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.ToastUtil2;

final class VerifyCallback implements Callback2<BindResult> {

    final SmsVerifyPage page;

    VerifyCallback(SmsVerifyPage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result2<BindResult> result) {
        LoadingDialogManager.getInstance().dismiss();
        if (result.success) {
            // Update flows continue to PhoneInputPage.checkMobile with the page's activity, info
            // and switcher. Other flows pass the reply to PhoneVerifyPage.handleVerifyResult.
            if (page.isUpdateFlow()) {
                PhoneInputPage.checkMobile(page.activity, page.info, page.switcher);
            } else {
                PhoneVerifyPage.handleVerifyResult(result, page.info, page.switcher);
            }
        } else {
            ToastUtil2.showToast(page.activity, result.message);
        }
    }

}
