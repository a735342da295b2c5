/*
 * Page where the user types their current phone number. submitPhone checks that the input is not
 * empty, prefixes the area code parsed from the linked mobile, and sends an SmsTask. On success it
 * stores the full number on the account and calls checkMobile. checkMobile routes by whether YD is
 * usable and whether its check succeeds, to an other-phone page or a link-phone page. The loading
 * dialog opened in submitPhone is closed either in the SmsTask failure branch or inside
 * checkMobile, so the dialog's lifetime spans both methods.
 */
package com.netease.mobile.link.fragment.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.core.PhoneItem;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.fragment.PageSwitcher;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.task.SmsTask;
import com.netease.mobile.link.task.YdCheckTask;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.EventTracker;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.PhoneZoneView;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.ToastUtil2;

import java.util.ArrayList;

public class PhoneInputPage extends BasePage {
    /**
     * Created in bindView. Until then submitPhone has nothing to read and returns without action.
     */
    private PhoneZoneView phoneZone;

    // Checks the entered number and, on success, stores it and continues with checkMobile.
    private void submitPhone() {
        if (this.phoneZone != null) {
            if (TextUtils.isEmpty(this.phoneZone.phoneInput.getText())) {
                ToastUtil2.showToast(this.activity, this.activity.getString(R.string.mobile_link__error_phone_null));
                return;
            }
            String text = this.phoneZone.phoneInput.getText();
            final LinkAccount linkAccount = LinkSession.getInstance().account;
            LoadingDialogManager.getInstance().show(this.activity);
            // The area code comes from parsing the linked mobile, not from anything the user
            // picked, and it is combined with the typed digits.
            final String combine = PhoneFormatter.buildFullNumber(PhoneFormatter.parse(linkAccount.linkMobile).areaCode, text);
            new SmsTask(linkAccount.getLinkParams(), this.info.actionType.code, combine, new Callback2<CheckResponse>() {
                @Override
                public final void onResult(Result2<CheckResponse> result) {
                    if (result.success) {
                        // The account phone is replaced only after the SMS task succeeds. The
                        // verify pages later copy linkAccount.phone into their bind requests.
                        linkAccount.phone = combine;
                        // The dialog is left open here on purpose; checkMobile dismisses it on
                        // each of its paths.
                        PhoneInputPage.checkMobile(PhoneInputPage.this.activity, PhoneInputPage.this.info, PhoneInputPage.this.switcher);
                        return;
                    }
                    LoadingDialogManager.getInstance().dismiss();
                    ToastUtil2.showToast(PhoneInputPage.this.activity, result.message);
                }
            }).execute();
        }
    }

    /**
     * First clears the session's return-success flag, then routes. Each path dismisses the loading
     * dialog, so callers are expected to have shown one.
     */
    public static void checkMobile(final Activity activity, final PageInfo pageInfo, final PageSwitcher pageSwitcher) {
        LinkSession.getInstance().setReturnSuccess(false);
        if (LinkSession.getInstance().getConfig().isAvailable() && LinkSession.getInstance().isConfigured()) {
            Logger2.log("checkMobile: YD is available");
            new YdCheckTask(activity, new Callback2<CheckResponse>() {
                @Override
                public final void onResult(Result2<CheckResponse> result) {
                    LoadingDialogManager.getInstance().dismiss();
                    // Only the success flag matters here. Unlike the verify pages, the returned
                    // phone is not compared with the linked mobile.
                    pageSwitcher.show(result.success ? TaskFactory.newOtherPhoneTask(pageInfo.actionType, pageInfo.pageName, pageInfo.callback) : TaskFactory.newLinkPhoneTask(pageInfo.actionType, pageInfo.pageName, pageInfo.callback));
                }
            }).execute();
            return;
        }
        Logger2.log("checkMobile: YD is not available");
        LoadingDialogManager.getInstance().dismiss();
        pageSwitcher.show(TaskFactory.newLinkPhoneTask(pageInfo.actionType, pageInfo.pageName, pageInfo.callback));
    }

    @Override
    public final void bindView(View view) {
        // The zone view is built over the phone box with an empty string argument, and it supplies
        // no country zone list.
        this.phoneZone = new PhoneZoneView(this.activity, view.findViewById(R.id.ll_mobile_link__phone_box), "") {
            @Override
            public final ArrayList<PhoneItem> getCountryZones() {
                return null;
            }

            @Override
            public final void onPhoneNumberChanged(String phoneString) {
                // Each time the view reports a changed number, a full submit runs and a "next_kb"
                // page click is logged.
                PhoneInputPage.this.submitPhone();
                EventTracker.getInstance().logPageClick(PhoneInputPage.this.activity, "next_kb");
            }

            @Override
            public final String getInitialPhone() {
                // The initial phone text is the input hint string, not a real number.
                return PhoneInputPage.this.activity.getString(R.string.mobile_link__input_current_phone_hint);
            }
        };
        // The linked mobile is read once and used both to prefill the zone and for the label
        // below.
        String linkMobile = LinkSession.getInstance().getLinkMobile();
        // The input is prefilled with the linked mobile's zone only when one parses out.
        if (!PhoneFormatter.isEmpty(PhoneFormatter.parse(linkMobile).areaCode)) {
            this.phoneZone.showPhone(PhoneFormatter.parse(linkMobile).areaCode);
        }
        Button button = view.findViewById(R.id.btn_mobile_link__confirm);
        if (button != null) {
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    PhoneInputPage.this.submitPhone();
                }
            }.enableDelegate());
        }
        TextView textView = view.findViewById(R.id.tv_mobile_link__current_phone);
        if (textView != null) {
            // Shows the formatted linked mobile as the current number.
            textView.setText(this.activity.getString(R.string.mobile_link__current_linked_phone_is, PhoneFormatter.format(linkMobile)));
        }
    }

    @Override
    public final String getPageName() {
        return "bm_update_verify";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_current_phone;
    }
}
