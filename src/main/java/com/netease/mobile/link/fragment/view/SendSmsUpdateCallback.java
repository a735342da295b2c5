/*
 * Handles the reply to an SMS-code send started by SmsUpdatePage, in the same way as
 * SendSmsCallback. The loading dialog is dismissed, success starts that page's smsBox countdown,
 * and failure shows the server message as a toast.
 */
package com.netease.mobile.link.fragment.view;

import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.ToastUtil2;

final class SendSmsUpdateCallback implements Callback2<CheckResponse> {

    final SmsUpdatePage page;

    SendSmsUpdateCallback(SmsUpdatePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result2<CheckResponse> result) {
        LoadingDialogManager.getInstance().dismiss();
        if (result.success) {
            page.smsBox.startCountdown(page.activity);
        } else {
            ToastUtil2.showToast(page.activity, result.message);
        }
    }

}
