package com.netease.mobile.link.fragment.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.ActionType2;
import com.netease.mobile.link.R;
import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.SafeClickListener;

/**
 * Shows the masked current phone. With a valid account the page is fixed and both buttons
 * finish; without one, confirm starts the verify-update flow.
 */
public class CurrentPhonePage extends BasePage {

    @Override
    public final String getPageName() {
        if (LinkSession.getInstance().hasValidAccount()) {
            return "bm_status_fixed";
        }
        return "bm_status";
    }

    @Override
    public final int getLayoutRes() {
        // With a valid account the page uses a fixed layout; without one it uses the layout that
        // offers the update.
        if (LinkSession.getInstance().hasValidAccount()) {
            return R.layout.mobile_link__current_phone;
        }
        return R.layout.mobile_link__current_phone_update;
    }

    @Override
    public final void bindView(View view) {
        Button cancel = view.findViewById(R.id.btn_mobile_link__cancel);
        Button confirm = view.findViewById(R.id.btn_mobile_link__confirm);
        if (cancel != null) {
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // Cancel always ends the whole flow through the callback, not just this page.
                    info.callback.onCancel();
                }
            }.enableDelegate());
        }

        if (confirm != null) {
            confirm.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    if (!LinkSession.getInstance().hasValidAccount()) {
                        // Without a valid account the page moves to the verify-update task,
                        // passing its own page name.
                        PageInfo task = TaskFactory.newVerifyUpdateTask(ActionType2.Status_Update, info.pageName, info.callback);
                        switcher.show(task);
                    } else {
                        info.callback.onCancel();
                    }
                }
            }.enableDelegate());
        }

        TextView currentPhone = view.findViewById(R.id.tv_mobile_link__current_phone);
        if (currentPhone != null) {
            // With no current phone, mask gets whatever getLinkMobile returns, which may be null or
            // empty.
            currentPhone.setText(PhoneFormatter.mask(LinkSession.getInstance().getLinkMobile()));
        }
    }

}
