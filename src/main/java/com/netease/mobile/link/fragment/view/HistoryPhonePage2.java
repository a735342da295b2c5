/*
 * Asks the user to retype the number of the stored history phone and sends it for verification.
 * bindView builds the phone input, prefills it from the history phone, and wires cancel and
 * confirm. Both confirm and each phone-number change run verifyOldPhone, which joins the typed
 * number with the stored area code and sends a PhoneVerifyRequest. Its UpdatePhoneCallback
 * dismisses the loading dialog the request opened, then either opens the link-success page or
 * shows the error as a toast. Cancel reaches the same link-success page without any request.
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
import com.netease.mobile.link.core.PhoneItem;
import com.netease.mobile.link.net.PhoneVerifyRequest;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.EventTracker;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.PhoneZoneView;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.ToastUtil2;

import java.util.ArrayList;

public class HistoryPhonePage2 extends BasePage {

    /**
     * Set in bindView; verifyOldPhone does nothing while it is still null.
     */
    private PhoneZoneView phoneInput;

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_history_phone;
    }

    @Override
    public final String getPageName() {
        return "bm_unify_verify";
    }

    @Override
    public final void bindView(View view) {
        // getCountryZones returns null, so this input offers no zone list; the number is later
        // joined with the area code part of the stored history phone.
        phoneInput = new PhoneZoneView(activity, view.findViewById(R.id.ll_mobile_link__phone_box), "") {

            @Override
            public final String getInitialPhone() {
                return activity.getString(R.string.mobile_link__input_old_phone_hint);
            }

            @Override
            public final void onPhoneNumberChanged(String phoneString) {
                // Each number change submits at once through the same path as confirm, and the
                // event is logged only after the request has started or the empty-input toast has
                // been shown.
                verifyOldPhone();
                EventTracker.getInstance().logPageClick(activity, "update_kb");

            }

            @Override
            public final ArrayList<PhoneItem> getCountryZones() {
                return null;
            }

        };

        String phone = LinkSession.getInstance().getHistoryMobile();
        // The stored history phone is parsed and only its number part is shown, without the area
        // code. If that part is empty, the input keeps the state it was built with.
        if (!PhoneFormatter.isEmpty(PhoneFormatter.parse(phone).number)) {
            phoneInput.showPhone(PhoneFormatter.parse(phone).number);
        }

        Button cancel = view.findViewById(R.id.btn_mobile_link__cancel);
        Button confirm = view.findViewById(R.id.btn_mobile_link__confirm);
        if (cancel != null) {
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // Cancel skips the check and goes straight to the link-success page with the
                    // same action type and callback.
                    PageInfo task = TaskFactory.newLinkSuccessTask(info.actionType, info.callback);
                    switcher.show(task);
                }
            }.enableDelegate());
        }

        if (confirm != null) {
            confirm.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    verifyOldPhone();
                }
            }.enableDelegate());
        }

        TextView historyPhone = view.findViewById(R.id.tv_mobile_link__history_phone);
        if (historyPhone != null) {
            // The tip shows the whole stored history phone masked, unlike the input, which holds
            // only the number part.
            historyPhone.setText(activity.getString(R.string.mobile_link__unified_update_phone_tip,
                    PhoneFormatter.mask(phone)));
        }

    }

    private void verifyOldPhone() {
        if (phoneInput != null) {
            // Empty input stops here with a toast before the loading dialog opens, so no dialog is
            // left showing.
            if (TextUtils.isEmpty(phoneInput.phoneInput.getText())) {
                String message = activity.getString(R.string.mobile_link__error_phone_null);
                ToastUtil2.showToast(activity, message);
                return;
            }
            String number = phoneInput.phoneInput.getText();
            LinkAccount account = LinkSession.getInstance().account;
            // The dialog opened here is dismissed by UpdatePhoneCallback on both success and
            // failure.
            LoadingDialogManager.getInstance().show(activity);
            // combine the area code part of the stored history phone with the typed input
            String fullNumber = PhoneFormatter.buildFullNumber(PhoneFormatter.parse(LinkSession.getInstance().getHistoryMobile()).areaCode,
                    number);
            // The username is taken from the session account, but the code comes from
            // info.actionType.
            new PhoneVerifyRequest(account.getLinkParams(), account.userName, info.actionType.code, fullNumber,
                    new UpdatePhoneCallback(this)).execute();
        }
    }

}
