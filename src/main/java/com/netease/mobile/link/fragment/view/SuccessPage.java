/*
 * Reads the linked mobile from the session, formats it into the label, and toasts the page title
 * the first time the page is shown.
 */
package com.netease.mobile.link.fragment.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.ToastUtil2;

/**
 * Final page of the linking flow, which shows the current phone and finishes through the caller's
 * callback.
 */
public class SuccessPage extends BasePage {
    /**
     * Per instance, so the toast fires on the first onShow only and not when the same page is
     * shown again.
     */
    private boolean toastShown = false;

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__link_phone_success;
    }

    @Override
    public final void onShow() {
        if(!toastShown) {
            ToastUtil2.showToast(activity, info.title);
            toastShown = true;
        }
    }

    @Override
    public final void bindView(View contentView) {
        Button confirmBtn = contentView.findViewById(R.id.btn_mobile_link__confirm);
        if(confirmBtn != null) {
            confirmBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // The flow finishes through onCancel, not a success callback, so the caller
                    // learns of completion through its cancel handler.
                    info.callback.onCancel();
                }
            }.enableDelegate());
        }

        TextView currentPhoneTv = contentView.findViewById(R.id.tv_mobile_link__current_phone);
        if(currentPhoneTv != null) {
            // This uses the linked mobile, not the history mobile that HistoryPhonePage3 displays.
            currentPhoneTv.setText(PhoneFormatter.format(LinkSession.getInstance().getLinkMobile()));
        }
    }

    @Override
    public final String getPageName() {
        return "bm_success";
    }
}
