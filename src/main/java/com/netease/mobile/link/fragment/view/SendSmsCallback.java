/*
 * Handles the reply to an SMS-code send started by SmsPhonePage. The loading dialog is dismissed
 * first. On success the countdown starts on the page's package-private smsBox; on failure the
 * server message is shown as a toast.
 */
package com.netease.mobile.link.fragment.view;

import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.ToastUtil2;

final class SendSmsCallback implements Callback2<CheckResponse> {

    final SmsPhonePage page;

    SendSmsCallback(SmsPhonePage page) {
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
