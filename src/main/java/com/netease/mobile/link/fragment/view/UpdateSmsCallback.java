/*
 * Handles the result of SmsUpdatePage's code check: it closes the loading dialog, then either
 * opens the link-success page with the page's action type, callback and the response title, or
 * shows the failure message.
 */
package com.netease.mobile.link.fragment.view;

import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.ToastUtil2;

final class UpdateSmsCallback implements Callback2<CheckResponse> {

    final SmsUpdatePage page;

    UpdateSmsCallback(SmsUpdatePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(Result2<CheckResponse> result) {
        // Dismissed before branching, so the dialog closes on both success and failure.
        LoadingDialogManager.getInstance().dismiss();
        if (result.success) {
            PageInfo task = TaskFactory.newLinkSuccessTask(page.info.actionType, page.info.callback);
            task.title = result.data.title;
            page.switcher.show(task);
        } else {
            ToastUtil2.showToast(page.activity, result.message);
        }

    }

}
