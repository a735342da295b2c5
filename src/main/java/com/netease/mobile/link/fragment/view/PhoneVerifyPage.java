/*
 * Page that asks the user to confirm the currently linked mobile. handleVerifyResult is the shared
 * routing for a successful BindResult and is also called from HistoryPhonePage. Cancel moves to a
 * verify-update page. Confirm either sends a BindTask update request or, for a logged-out account,
 * goes through an optional YdCheckTask. The failure code 3009 marks the account logged out and
 * then takes that same check path.
 */
package com.netease.mobile.link.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.ActionType2;
import com.netease.mobile.link.R;
import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.fragment.PageSwitcher;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.net.BindTask;
import com.netease.mobile.link.task.YdCheckTask;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.model.ActionState;
import com.netease.mobile.link.net.model.BindResult;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.model.UpdateRequest;
import com.netease.mobile.link.util.PhoneFormatter;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.ToastUtil2;

public class PhoneVerifyPage extends BasePage {
    /**
     * A status of 1 with type 1 or 2 leads to a further page, and any other type to
     * HistoryPhonePage3; every other status is treated as a completed link. result.data must be
     * non-null.
     */
    public static void handleVerifyResult(Result2<BindResult> result, PageInfo pageInfo, PageSwitcher pageSwitcher) {
        // i is only a flag for status == 1 and is reused for type == 2. For example, status 1 with
        // type 2 shows SmsUpdatePage, status 1 with type 7 shows HistoryPhonePage3, and status 0
        // shows the link-success page.
        int i;
        if (result.data.status == 1) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            if (result.data.type == 1) {
                // These pages get an empty phone, so BasePage hides their back button.
                pageSwitcher.show(new PageInfo(pageInfo.actionType, HistoryPhonePage2.class.getName(), "", pageInfo.callback));
                return;
            }
            if (result.data.type == 2) {
                i = 1;
            } else {
                i = 0;
            }
            if (i != 0) {
                pageSwitcher.show(new PageInfo(pageInfo.actionType, SmsUpdatePage.class.getName(), "", pageInfo.callback));
            } else {
                pageSwitcher.show(new PageInfo(pageInfo.actionType, HistoryPhonePage3.class.getName(), "", pageInfo.callback));
            }
        } else {
            // The link-success task takes only the action type and callback; this page's name is
            // not passed on.
            pageSwitcher.show(TaskFactory.newLinkSuccessTask(pageInfo.actionType, pageInfo.callback));
        }
    }

    @Override
    public final void bindView(View view) {
        Button button = view.findViewById(R.id.btn_mobile_link__cancel);
        Button button2 = view.findViewById(R.id.btn_mobile_link__confirm);
        if (button != null) {
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    ActionType2 actionType2 = null;
                    // The action types are matched by their code strings. Status maps to
                    // Status_Update, and every other type falls through to Verify_Update.
                    if (ActionType2.Status.code.equals(PhoneVerifyPage.this.info.actionType.code)) {
                        actionType2 = ActionType2.Status_Update;
                    }
                    if (actionType2 == null) {
                        actionType2 = ActionType2.Verify_Update;
                    }
                    PhoneVerifyPage.this.switcher.show(TaskFactory.newVerifyUpdateTask(actionType2, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback));
                }
            }.enableDelegate());
        }
        if (button2 != null) {
            button2.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    if (!LinkSession.getInstance().account.logout) {
                        LinkAccount linkAccount = LinkSession.getInstance().account;
                        LoadingDialogManager.getInstance().show(PhoneVerifyPage.this.activity);
                        LinkAccount.LinkParams params = linkAccount.getLinkParams();
                        UpdateRequest updateRequest = new UpdateRequest(params, PhoneVerifyPage.this.info.actionType);
                        updateRequest.phone = linkAccount.phone;
                        // Unlike HistoryPhonePage's mode 3 request, no sessionId is copied here.
                        updateRequest.mode = 6;
                        new BindTask(updateRequest, new Callback2<BindResult>() {
                            @Override
                            public final void onResult(Result2<BindResult> result) {
                                LoadingDialogManager.getInstance().dismiss();
                                if (result.success) {
                                    PhoneVerifyPage.handleVerifyResult(result, PhoneVerifyPage.this.info, PhoneVerifyPage.this.switcher);
                                } else if (result.code == 3009) {
                                    // The logout flag is set before branching, so it stays set
                                    // even when the YD check runs. Any later confirm tap then
                                    // skips the bind request and goes straight to the logged-out
                                    // branch below.
                                    LinkSession.getInstance().account.logout = true;
                                    ActionState config = LinkSession.getInstance().getConfig();
                                    if (PhoneVerifyPage.this.info.actionType.isVerifyType() && config.isAvailable() && LinkSession.getInstance().isConfigured()) {
                                        Logger2.log("verifyWithYDOrSMS: YD is available");
                                        new YdCheckTask(PhoneVerifyPage.this.activity, new Callback2<CheckResponse>() {
                                            @Override
                                            public final void onResult(Result2<CheckResponse> result) {
                                                PageSwitcher pageSwitcher;
                                                PageInfo pageInfo;
                                                String linkMobile = LinkSession.getInstance().getLinkMobile();
                                                // This is a substring test, not equality: any linked
                                                // mobile that contains the returned phone counts as
                                                // a match. An empty linked mobile always leads to a
                                                // verify page.
                                                if (!result.success || TextUtils.isEmpty(linkMobile) || !linkMobile.contains(result.data.phone)) {
                                                    pageSwitcher = PhoneVerifyPage.this.switcher;
                                                    pageInfo = TaskFactory.newVerifyTask(PhoneVerifyPage.this.info.actionType, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback);
                                                } else {
                                                    pageSwitcher = PhoneVerifyPage.this.switcher;
                                                    pageInfo = TaskFactory.newOtherPhoneTask(PhoneVerifyPage.this.info.actionType, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback);
                                                }
                                                pageSwitcher.show(pageInfo);
                                            }
                                        }).execute();
                                        return;
                                    }
                                    Logger2.log("verifyWithYDOrSMS: YD is not available");
                                    // The same fallback as the logged-out branch when YD cannot be
                                    // used.
                                    PhoneVerifyPage.this.switcher.show(TaskFactory.newVerifyTask(PhoneVerifyPage.this.info.actionType, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback));
                                } else {
                                    // Any other failure only shows the server message.
                                    ToastUtil2.showToast(PhoneVerifyPage.this.activity, result.message);
                                }
                            }
                        }).execute();
                        return;
                    }
                    // Reached when the account is already logged out. The routing repeats the 3009
                    // branch, but no loading dialog is shown.
                    ActionState config = LinkSession.getInstance().getConfig();
                    if (PhoneVerifyPage.this.info.actionType.isVerifyType() && config.isAvailable() && LinkSession.getInstance().isConfigured()) {
                        Logger2.log("verifyWithYDOrSMS: YD is available");
                        new YdCheckTask(PhoneVerifyPage.this.activity, new Callback2<CheckResponse>() {
                            @Override
                            public final void onResult(Result2<CheckResponse> result) {
                                PageSwitcher pageSwitcher;
                                PageInfo pageInfo;
                                String linkMobile = LinkSession.getInstance().getLinkMobile();
                                // Same substring rule as the 3009 branch: a failure, an empty
                                // linked mobile or no containment leads to a verify page.
                                if (!result.success || TextUtils.isEmpty(linkMobile) || !linkMobile.contains(result.data.phone)) {
                                    pageSwitcher = PhoneVerifyPage.this.switcher;
                                    pageInfo = TaskFactory.newVerifyTask(PhoneVerifyPage.this.info.actionType, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback);
                                } else {
                                    pageSwitcher = PhoneVerifyPage.this.switcher;
                                    pageInfo = TaskFactory.newOtherPhoneTask(PhoneVerifyPage.this.info.actionType, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback);
                                }
                                pageSwitcher.show(pageInfo);
                            }
                        }).execute();
                        return;
                    }
                    Logger2.log("verifyWithYDOrSMS: YD is not available");
                    PhoneVerifyPage.this.switcher.show(TaskFactory.newVerifyTask(PhoneVerifyPage.this.info.actionType, PhoneVerifyPage.this.info.pageName, PhoneVerifyPage.this.info.callback));
                }
            }.enableDelegate());
        }
        TextView textView = view.findViewById(R.id.tv_mobile_link__history_phone);
        if (textView != null) {
            // The current number shown here comes from getLinkMobile, while HistoryPhonePage shows
            // getHistoryMobile.
            textView.setText(this.activity.getString(R.string.mobile_link__current_linked_is, PhoneFormatter.format(LinkSession.getInstance().getLinkMobile())));
        }
        TextView textView2 = view.findViewById(R.id.tv_mobile_link__phone_tip);
        if (textView2 != null) {
            // The tip text differs from HistoryPhonePage's, although the two pages share a layout.
            textView2.setText(R.string.mobile_link__verify_history_phone_tip);
        }
    }

    @Override
    public final String getPageName() {
        return "bm_verify";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__phone_verify;
    }
}
