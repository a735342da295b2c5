/*
 * Links a new phone number by SMS: the user enters a number, requests a code for it, then submits
 * the number and code together. A code can be sent from two places, the phone input's
 * number-change hook and the SMS box's send control, and both build the same SmsSendTask for the
 * full number from phoneBox. Submitting runs bindPhone, from either the SMS box's done callback or
 * the link button; it checks both inputs, then sends an UpdateRequest with flowType 2 through
 * BindTask. The account and the config are read from LinkSession at each call.
 */
package com.netease.mobile.link.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.netease.mobile.link.R;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.core.PhoneItem;
import com.netease.mobile.link.net.model.ActionState;
import com.netease.mobile.link.net.BindTask;
import com.netease.mobile.link.net.SmsSendTask;
import com.netease.mobile.link.net.model.UpdateRequest;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.util.listener.ClickCallback;
import com.netease.mobile.link.widget.EventTracker;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.PhoneZoneView;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.SmsCodeInput;
import com.netease.mobile.link.widget.ToastUtil2;

import java.util.ArrayList;

public class SmsPhonePage extends BasePage {

    private PhoneZoneView phoneBox;
    /**
     * Package-private, unlike phoneBox, and assigned only after phoneBox is built. Any call into
     * phoneBox's hooks before that line sees null, which the smsBox check in onPhoneNumberChanged
     * covers.
     */
    SmsCodeInput smsBox;

    @Override
    public final String getPageName() {
        return "bm_other_mobile";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_phone_sms;
    }

    @Override
    public final void bindView(View view) {
        phoneBox = new PhoneZoneView(activity, view.findViewById(R.id.ll_mobile_link__phone_box), "") {
            @Override
            public final String getInitialPhone() {
                return activity.getString(R.string.mobile_link__input_phone_hint);
            }

            @Override
            public final ArrayList<PhoneItem> getCountryZones() {
                // Zones come from the session config, and only when it has them; otherwise the
                // method returns null and the input has no zone list.
                ActionState config = LinkSession.getInstance().getConfig();
                return config.hasZones ? config.zones : null;
            }

            @Override
            public final void onPhoneNumberChanged(String phoneString) {
                EventTracker.getInstance().logPageClick(activity, "get_sms_kb");
                // The event is logged even when the number is empty. An empty number only shows a
                // toast, and a missing smsBox silently skips sending.
                if (TextUtils.isEmpty(phoneString)) {
                    ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                } else if (smsBox != null) {
                    LinkAccount account = LinkSession.getInstance().account;
                    LoadingDialogManager.getInstance().show(activity);
                    // Emptiness is checked on the passed text, but the number sent comes from
                    // getFullNumber, which includes the chosen zone.
                    SmsSendTask task = new SmsSendTask(account.getLinkParams(), info.actionType.code, phoneBox.getFullNumber(),  1, 1,
                            new SendSmsCallback(SmsPhonePage.this));
                    task.execute();
                }
            }

        };
        smsBox = new SmsCodeInput(activity, view.findViewById(R.id.ll_mobile_link__sms_box),
                new SafeClickListener() {
                    @Override
                    public final void onCustomClick() {
                        if (phoneBox == null) {
                            return;
                        }
                        // This path checks the raw input text rather than a passed string, then
                        // sends the same request as the number-change hook.
                        if (TextUtils.isEmpty(phoneBox.phoneInput.getText())) {
                            ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                            return;
                        }

                        LinkAccount account = LinkSession.getInstance().account;
                        LoadingDialogManager.getInstance().show(activity);
                        SmsSendTask task = new SmsSendTask(account.getLinkParams(), info.actionType.code, phoneBox.getFullNumber(),  1, 1,
                                new SendSmsCallback(SmsPhonePage.this));
                        task.execute();
                    }
                }.enableDelegate(),
                new ClickCallback() {
                    @Override
                    public final void onClick() {
                        // Submitting from the SMS box logs its own event after bindPhone; the link
                        // button below submits without logging.
                        bindPhone();
                        EventTracker.getInstance().logPageClick(activity, "bind_mobile_kb");
                    }
                });
        smsBox.setHint(activity.getString(R.string.mobile_link__input_sms_hint));
        Button bindPhone = view.findViewById(R.id.btn_mobile_link__link_phone);
        if (bindPhone != null) {
            bindPhone.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    bindPhone();
                }
            }.enableDelegate());
        }

    }

    /**
     * The checks run in order, phone first and then SMS code, so an empty phone hides a missing
     * code. Both toasts return before the loading dialog opens.
     */
    private void bindPhone() {
        if (phoneBox != null && smsBox != null) {
            if (TextUtils.isEmpty(phoneBox.phoneInput.getText())) {
                ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                return;
            }
            if (TextUtils.isEmpty(smsBox.getText())) {
                ToastUtil2.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                return;
            }
            LinkAccount account = LinkSession.getInstance().account;
            LoadingDialogManager.getInstance().show(activity);
            String phone = phoneBox.getFullNumber();
            String smsCode = smsBox.getText();
            UpdateRequest request = new UpdateRequest(account.getLinkParams(), info.actionType);
            request.authKey = account.authKey;
            // flowType 2 belongs to this page; SmsVerifyPage sends 4 or 5 on the same request
            // type.
            request.flowType = 2;
            request.phone = phone;
            request.smsCode = smsCode;
            new BindTask(request, new BindPhoneCallback(this)).execute();
        }
    }
}
