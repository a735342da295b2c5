/*
 * Verifies the user by an SMS code sent to the stored history phone. The phone is read once in
 * bindView and captured for both the send control and the masked tip. The send control requests a
 * code for that phone. Both the SMS box's done callback and the confirm button submit the entered
 * code as a SmsRequest through PhoneVerifyRequest. UpdateSmsCallback then dismisses the loading
 * dialog and either opens the link-success page or shows a toast. Cancel goes to the link-success
 * page without verifying.
 */
package com.netease.mobile.link.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.PhoneVerifyRequest;
import com.netease.mobile.link.net.model.SmsRequest;
import com.netease.mobile.link.net.SmsSendTask;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.util.listener.ClickCallback;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.SmsCodeInput;
import com.netease.mobile.link.widget.ToastUtil2;

public class SmsUpdatePage extends BasePage {

    /**
     * Package-private and assigned in bindView; the submit paths check it for null before reading
     * the code.
     */
    SmsCodeInput smsBox;

    @Override
    public final String getPageName() {
        return "bm_unify_verify";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_sms_update_all;
    }

    @Override
    public final void bindView(View view) {
        // Read once, so a later change to the session's history phone does not reach the send
        // control or the tip built here.
        final String phone = LinkSession.getInstance().getHistoryMobile();
        smsBox = new SmsCodeInput(activity, view.findViewById(R.id.ll_mobile_link__sms_box), new SafeClickListener() {
            @Override
            public final void onCustomClick() {
                LinkAccount account = LinkSession.getInstance().account;
                LoadingDialogManager.getInstance().show(activity);
                // Sends to the captured history phone with no emptiness check. The last two
                // arguments, 4 and 2, differ from the values SmsPhonePage and SmsVerifyPage pass.
                SmsSendTask task = new SmsSendTask(account.getLinkParams(), info.actionType.code, phone,  4, 2,
                        new SendSmsUpdateCallback(SmsUpdatePage.this));
                task.execute();

            }
        }.enableDelegate(),
                new ClickCallback() {
                    @Override
                    public final void onClick() {
                        // Same submit steps as the confirm button below, so a change to one has to
                        // be made to the other.
                        if (smsBox != null) {
                            // An empty code only shows a toast; no dialog opens and no request
                            // starts.
                            if (TextUtils.isEmpty(smsBox.getText())) {
                                ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                            } else {
                                String smsCode = smsBox.getText();
                                LinkAccount account = LinkSession.getInstance().account;
                                LoadingDialogManager.getInstance().show(activity);
                                // The request carries the session username and the action code,
                                // but no phone number.
                                SmsRequest request = new SmsRequest(account.getLinkParams(), account.userName, info.actionType.code);
                                request.smsCode = smsCode;
                                PhoneVerifyRequest task = new PhoneVerifyRequest(request, new UpdateSmsCallback(SmsUpdatePage.this));
                                task.execute();
                            }
                        }
                    }
                } );
        smsBox.setHint(activity.getString(R.string.mobile_link__input_sms_hint));
        Button cancel = view.findViewById(R.id.btn_mobile_link__cancel);
        Button confirm = view.findViewById(R.id.btn_mobile_link__confirm);
        if (cancel != null) {
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // Cancel skips verification and goes straight to the link-success page with
                    // this page's action type and callback.
                    PageInfo task = TaskFactory.newLinkSuccessTask(info.actionType, info.callback);
                    switcher.show(task);
                }
            }.enableDelegate());
        }

        if (confirm != null) {
            confirm.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    if (smsBox != null) {
                        if (TextUtils.isEmpty(smsBox.getText())) {
                            ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                        } else {
                            String smsCode = smsBox.getText();
                            LinkAccount account = LinkSession.getInstance().account;
                            LoadingDialogManager.getInstance().show(activity);
                            SmsRequest request = new SmsRequest(account.getLinkParams(), account.userName, info.actionType.code);
                            request.smsCode = smsCode;
                            PhoneVerifyRequest task = new PhoneVerifyRequest(request, new UpdateSmsCallback(SmsUpdatePage.this));
                            task.execute();
                        }
                    }
                }
            }.enableDelegate());
        }

        TextView historyPhone = view.findViewById(R.id.tv_mobile_link__history_phone);
        if (historyPhone != null) {
            // The tip shows the same captured phone, masked.
            historyPhone.setText(activity.getString(R.string.mobile_link__unified_update_phone_sms_tip,
                    PhoneFormatter.mask(phone)));
        }

    }

}
