/*
 * Page that shows the account's history mobile and asks whether to keep using it. Cancel moves to
 * a link-phone page. Confirm branches on the account's logout flag. A logged-in account sends a
 * BindTask update request, and its result goes through PhoneVerifyPage.handleVerifyResult or falls
 * back to a verify page. A logged-out account may run a YdCheckTask, whose returned phone picks
 * between an other-phone page and a verify page. Every route forwards this page's action type,
 * page name and callback to the next PageInfo.
 */
package com.netease.mobile.link.fragment.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class HistoryPhonePage extends BasePage {
    @Override
    public final void bindView(View view) {
        Button button = view.findViewById(R.id.btn_mobile_link__cancel);
        Button button2 = view.findViewById(R.id.btn_mobile_link__confirm);
        if (button != null) {
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // Cancel carries the same action type, page name and callback into a new
                    // link-phone task.
                    HistoryPhonePage.this.switcher.show(TaskFactory.newLinkPhoneTask(HistoryPhonePage.this.info.actionType, HistoryPhonePage.this.info.pageName, HistoryPhonePage.this.info.callback));
                }
            }.enableDelegate());
        }
        if (button2 != null) {
            button2.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // The logout flag picks the route: false sends a bind request to the server,
                    // true skips it and goes to the check path below.
                    if (!LinkSession.getInstance().account.logout) {
                        LinkAccount linkAccount = LinkSession.getInstance().account;
                        // The loading dialog opens before the request, and the callback dismisses
                        // it first, whatever the outcome.
                        LoadingDialogManager.getInstance().show(HistoryPhonePage.this.activity);
                        LinkAccount.LinkParams params = linkAccount.getLinkParams();
                        UpdateRequest updateRequest = new UpdateRequest(params, HistoryPhonePage.this.info.actionType);
                        updateRequest.phone = linkAccount.phone;
                        updateRequest.sessionId = linkAccount.sessionId;
                        // Only this request copies the account's sessionId. PhoneVerifyPage sends
                        // mode 6 without it.
                        updateRequest.mode = 3;
                        new BindTask(updateRequest, new Callback2<BindResult>() {
                            @Override
                            public final void onResult(Result2<BindResult> result) {
                                LoadingDialogManager.getInstance().dismiss();
                                // On success, routing is shared with PhoneVerifyPage, which reads
                                // result.data.status and type to choose the next page.
                                if (result.success) {
                                    PhoneVerifyPage.handleVerifyResult(result, HistoryPhonePage.this.info, HistoryPhonePage.this.switcher);
                                } else if (result.code == 3004) {
                                    HistoryPhonePage.this.switcher.show(TaskFactory.newVerifyTask(HistoryPhonePage.this.info.actionType, HistoryPhonePage.this.info.pageName, HistoryPhonePage.this.info.callback));
                                } else {
                                    ToastUtil2.showToast(HistoryPhonePage.this.activity, result.message);
                                }
                            }
                        }).execute();
                        return;
                    }
                    ActionState config = LinkSession.getInstance().getConfig();
                    // All three conditions must hold. If any fails, control drops to the direct
                    // verify page below.
                    if (HistoryPhonePage.this.info.actionType.isVerifyType() && config.isAvailable() && LinkSession.getInstance().isConfigured()) {
                        Logger2.log("HistoryPhoneLinkView verify: YD is available");
                        // No loading dialog is shown on this path, and the callback dismisses
                        // none.
                        new YdCheckTask(HistoryPhonePage.this.activity, new Callback2<CheckResponse>() {
                            @Override
                            public final void onResult(Result2<CheckResponse> result) {
                                // An exact match of the returned phone goes to an other-phone
                                // page; a failure or mismatch goes to a verify page.
                                PageSwitcher pageSwitcher;
                                PageInfo pageInfo;
                                // Unlike PhoneVerifyPage, this requires an exact match with the
                                // linked mobile, and result.data.phone must be non-null.
                                if (!result.success || !result.data.phone.equals(LinkSession.getInstance().getLinkMobile())) {
                                    pageSwitcher = HistoryPhonePage.this.switcher;
                                    pageInfo = TaskFactory.newVerifyTask(HistoryPhonePage.this.info.actionType, HistoryPhonePage.this.info.pageName, HistoryPhonePage.this.info.callback);
                                } else {
                                    pageSwitcher = HistoryPhonePage.this.switcher;
                                    pageInfo = TaskFactory.newOtherPhoneTask(HistoryPhonePage.this.info.actionType, HistoryPhonePage.this.info.pageName, HistoryPhonePage.this.info.callback);
                                }
                                pageSwitcher.show(pageInfo);
                            }
                        }).execute();
                        return;
                    }
                    Logger2.log("HistoryPhoneLinkView verify: YD is not available");
                    HistoryPhonePage.this.switcher.show(TaskFactory.newVerifyTask(HistoryPhonePage.this.info.actionType, HistoryPhonePage.this.info.pageName, HistoryPhonePage.this.info.callback));
                }
            }.enableDelegate());
        }
        TextView textView = view.findViewById(R.id.tv_mobile_link__history_phone);
        if (textView != null) {
            // The history mobile, not the linked mobile, is formatted into the prompt.
            textView.setText(this.activity.getString(R.string.mobile_link__history_phone_is, PhoneFormatter.format(LinkSession.getInstance().getHistoryMobile())));
        }
        TextView textView2 = view.findViewById(R.id.tv_mobile_link__phone_tip);
        if (textView2 != null) {
            textView2.setText(R.string.mobile_link__link_history_phone_tip);
        }
    }

    @Override
    public final String getPageName() {
        return "bm_used";
    }

    @Override
    public final int getLayoutRes() {
        // The layout is shared with PhoneVerifyPage, so both pages look up the same cancel,
        // confirm, history phone and tip ids.
        return R.layout.mobile_link__phone_verify;
    }
}
