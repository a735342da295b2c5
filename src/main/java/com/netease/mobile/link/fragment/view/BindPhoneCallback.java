/*
 * Handles the server reply to the bind request sent by SmsPhonePage. The loading dialog is
 * dismissed first in both outcomes. On success the result goes to
 * PhoneVerifyPage.handleVerifyResult with the page's info and switcher; otherwise the server
 * message is shown as a toast.
 */
package com.netease.mobile.link.fragment.view;

import com.netease.mobile.link.net.model.BindResult;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.ToastUtil2;

final class BindPhoneCallback implements Callback2<BindResult> {

    final SmsPhonePage page;

    BindPhoneCallback(SmsPhonePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result2<BindResult> result) {
        LoadingDialogManager.getInstance().dismiss();
        if (result.success) {
            PhoneVerifyPage.handleVerifyResult(result, page.info, page.switcher);
        } else {
            ToastUtil2.showToast(page.activity, result.message);
        }
    }

}
