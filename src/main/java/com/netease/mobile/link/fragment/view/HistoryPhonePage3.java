/*
 * Shows the previously used mobile number, formatted, inside a tip string, and offers two ways
 * forward. Cancel builds a link-success task at once. Confirm sends a phone verify request built
 * from the session account, under a loading dialog. On success it builds the same task with the
 * server's title and shows it; on failure it toasts the message. Both paths read the shared
 * LinkSession singleton at click time and move on through the page switcher.
 */
package com.netease.mobile.link.fragment.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.PhoneVerifyRequest;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.ToastUtil2;

public class HistoryPhonePage3 extends BasePage {
    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__noinput_history_phone;
    }

    @Override
    public final void bindView(View contentView) {
        Button cancelBtn = contentView.findViewById(R.id.btn_mobile_link__cancel);
        Button confirmBtn = contentView.findViewById(R.id.btn_mobile_link__confirm);
        if(cancelBtn != null) {
            cancelBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // Cancel skips the server round trip, so this task carries no server title,
                    // unlike the one built after a successful verify.
                    PageInfo pageInfo = TaskFactory.newLinkSuccessTask(info.actionType, info.callback);
                    switcher.show(pageInfo);
                }
            }.enableDelegate());
        }

        if(confirmBtn != null) {
            confirmBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // The account is read from the session singleton when the button is clicked,
                    // not when the view is bound. The config argument below re-reads
                    // session.account from the same singleton.
                    final LinkAccount authInfo = LinkSession.getInstance().account;

                    // The dialog shown here is dismissed as the first step of the callback, before
                    // the success and failure branches split, so neither branch leaves it open.
                    LoadingDialogManager.getInstance().show(activity);
                    LinkSession session = LinkSession.getInstance();
                    PhoneVerifyRequest phoneVerifyRequest = new PhoneVerifyRequest(authInfo.getLinkParams(),
                            authInfo.verifyToken, info.actionType.code, session.account == null ? null : session.account.config, new Callback2<CheckResponse>() {
                        @Override
                        public final void onResult(Result2<CheckResponse> result) {
                            LoadingDialogManager.getInstance().dismiss();
                            if (result.success) {
                                PageInfo pageInfo = TaskFactory.newLinkSuccessTask(info.actionType, info.callback);
                                // The title is set after the factory builds the task, so the
                                // server-provided text replaces whatever title the task had.
                                pageInfo.title = result.data.title;
                                switcher.show(pageInfo);
                            } else {
                                ToastUtil2.showToast(activity, result.message);
                            }
                        }
                    });
                    // Constructing the request sends nothing; the network call starts only here.
                    phoneVerifyRequest.execute();
                }
            }.enableDelegate());
        }

        TextView historyPhoneTv = contentView.findViewById(R.id.tv_mobile_link__history_phone);
        if(historyPhoneTv != null) {
            // The tip text is built from the formatted history mobile, passed as the argument to
            // the format string.
            String historyPhone = PhoneFormatter.format(LinkSession.getInstance().getHistoryMobile());
            historyPhoneTv.setText(activity.getString(R.string.mobile_link__unified_update_phone_tip, historyPhone));
        }
    }

    @Override
    public final String getPageName() {
        // A constant name regardless of action type, whereas OnePassPhonePage picks its name by
        // verify type.
        return "bm_unify";
    }
}
