/*
 * Confirms an SMS code sent to the account's current phone or, when the session has none, to the
 * stored history phone. bindView picks that phone once and hands it to sendSmsCode, which starts
 * the countdown on success. The SMS box's done callback and the confirm button then submit the
 * code as an UpdateRequest through BindTask with VerifyCallback. hasNoCurrentPhone is read again
 * at every use, so the page name, text, send arguments and request fields follow the session at
 * that moment, while the phone number stays the one captured in bindView. isUpdateFlow switches
 * the button label and adds a sub flow type.
 */
package com.netease.mobile.link.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.BindTask;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.SmsSendTask;
import com.netease.mobile.link.net.model.UpdateRequest;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.util.listener.ClickCallback;
import com.netease.mobile.link.widget.EventTracker;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.SmsCodeInput;
import com.netease.mobile.link.widget.ToastUtil2;
import com.netease.mobile.link.log.Logger2;

public class SmsVerifyPage extends BasePage {

    private SmsCodeInput smsBox;

    @Override
    public final String getPageName() {
        // The name depends on whether the session has a current phone, so this page reports one of
        // two names.
        if (hasNoCurrentPhone()) {
            return "bm_verify_sms_used";
        }
        return "bm_verify_sms_current";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_sms;
    }

    @Override
    public final void bindView(View view) {
        final String phone;
        String currentPhone = LinkSession.getInstance().getLinkMobile();
        String historyPhone = LinkSession.getInstance().getHistoryMobile();
        // For example, an empty current phone makes phone the history phone, and later requests
        // use flowType 4 with that number. A non-empty current phone is used as is, with flowType
        // 5.
        if (hasNoCurrentPhone()) {
            phone = historyPhone;
        }else {
            phone = currentPhone;
        }


        smsBox = new SmsCodeInput(activity, view.findViewById(R.id.ll_mobile_link__sms_box), new SafeClickListener() {
            @Override
            public final void onCustomClick() {
                sendSmsCode(phone);
            }
        }.enableDelegate(),
                new ClickCallback() {
                    @Override
                    public final void onClick() {
                        // Same steps as the confirm handler below; the two must be kept in step.
                        if (smsBox != null) {
                            if (TextUtils.isEmpty(smsBox.getText())) {
                                ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                            } else {
                                LinkAccount account = LinkSession.getInstance().account;
                                LoadingDialogManager.getInstance().show(activity);
                                String smsCode = smsBox.getText();
                                UpdateRequest request = new UpdateRequest(account.getLinkParams(), info.actionType);
                                request.authKey = account.authKey;
                                // Only the no-current-phone case sends the phone; with a current
                                // phone the request carries no number.
                                if (hasNoCurrentPhone()) {
                                    request.flowType = 4;
                                    request.phone = phone;
                                }else {
                                    request.flowType = 5;
                                }
                                request.smsCode = smsCode;
                                // On update action types the request also gets subFlowType 2.
                                if (isUpdateFlow()) {
                                    Logger2.log("setSubFlowType: 2");
                                    request.subFlowType = 2;
                                }

                                BindTask task = new BindTask(request, new VerifyCallback(SmsVerifyPage.this));
                                task.execute();
                            }
                        }
                        // Logged on every done callback, including when the code is empty and only
                        // a toast is shown.
                        EventTracker.getInstance().logPageClick(activity, "verify_sms_kb");
                    }
                } );
        smsBox.setHint(activity.getString(R.string.mobile_link__input_sms_hint));
        // The code is sent automatically only when the page info carries a phone. The check uses
        // info.phone, but the code goes to the phone chosen above.
        if (!TextUtils.isEmpty(info.phone)) {
            sendSmsCode(phone);
        }
        TextView currentPhoneView = view.findViewById(R.id.tv_mobile_link__current_phone);

        if (currentPhoneView != null) {
            // The label and the masked number both switch on hasNoCurrentPhone: the history phone
            // when there is no current phone, otherwise the current one.
            currentPhoneView.setText(hasNoCurrentPhone() ? activity.getString(R.string.mobile_link__history_phone_is, PhoneFormatter.mask(historyPhone)) : activity.getString(R.string.mobile_link__current_phone_is, PhoneFormatter.mask(currentPhone)));
        }

        Button confirm = view.findViewById(R.id.btn_mobile_link__confirm);
        if (confirm != null) {
            // Update flows label the button as a next step; other flows label it as linking the
            // phone.
            confirm.setText(isUpdateFlow() ? R.string.mobile_link__next : R.string.mobile_link__link_phone);
            confirm.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    if (smsBox != null) {
                        if (TextUtils.isEmpty(smsBox.getText())) {
                            ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                        } else {
                            LinkAccount account = LinkSession.getInstance().account;
                            LoadingDialogManager.getInstance().show(activity);
                            String smsCode = smsBox.getText();
                            UpdateRequest request = new UpdateRequest(account.getLinkParams(), info.actionType);
                            request.authKey = account.authKey;
                            if (hasNoCurrentPhone()) {
                                request.flowType = 4;
                                request.phone = phone;
                            }else {
                                request.flowType = 5;
                            }
                            request.smsCode = smsCode;
                            if (isUpdateFlow()) {
                                Logger2.log("setSubFlowType: 2");
                                request.subFlowType = 2;
                            }

                            BindTask task = new BindTask(request, new VerifyCallback(SmsVerifyPage.this));
                            task.execute();
                        }
                    }
                }
            }.enableDelegate());
        }

    }

    /**
     * Opens the loading dialog and requests a code. The last two arguments are 3 and 1 without a
     * current phone, and 2 and 2 with one. The inline callback closes the dialog on both outcomes.
     */
    private void sendSmsCode(String phone) {
        LinkAccount account = LinkSession.getInstance().account;
        LoadingDialogManager.getInstance().show(activity);
        SmsSendTask task = new SmsSendTask(account.getLinkParams(), info.actionType.code, phone, hasNoCurrentPhone() ? 3 : 2,  hasNoCurrentPhone() ? 1 : 2, new Callback2<CheckResponse>() {
            @Override
            public final void onResult(Result2<CheckResponse> result) {
                LoadingDialogManager.getInstance().dismiss();
                if (result.success) {
                    // smsBox is assigned before any call can reach here, both from the send
                    // control and from the automatic send in bindView.
                    smsBox.startCountdown(activity);
                } else {
                    ToastUtil2.showToast(activity, result.message);
                }
            }
        });
        task.execute();
    }

    /**
     * Reads the session on each call rather than a stored value; an empty or null link mobile
     * counts as no current phone.
     */
    private static boolean hasNoCurrentPhone() {
        return TextUtils.isEmpty(LinkSession.getInstance().getLinkMobile());
    }

    final boolean isUpdateFlow() {
        return info.actionType.isUpdateType();
    }

}
