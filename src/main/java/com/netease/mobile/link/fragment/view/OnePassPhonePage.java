/*
 * Offers one-tap binding of the device's pre-fetched number, gated by an agreement toggle. Confirm
 * runs a two-stage async chain: OnePassRequest fetches a token and secret, then a BindTask sends
 * an UpdateRequest built from the session account. Its success is handed to PhoneVerifyPage's
 * shared handler. The "others" link routes to a verify, link-phone or protocol task depending on
 * action type and history number. The protocol text ends in a clickable agreement name that opens
 * WebPage, and tapping the text or the checkbox area flips the toggle, which plays a sound and
 * logs the choice.
 */
package com.netease.mobile.link.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.R;
import com.netease.mobile.link.TaskFactory;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.net.BindTask;
import com.netease.mobile.link.net.OnePassRequest;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.model.ActionState;
import com.netease.mobile.link.net.model.BindResult;
import com.netease.mobile.link.net.model.UpdateRequest;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.widget.EventTracker;
import com.netease.mobile.link.widget.LinkTextHelper;
import com.netease.mobile.link.widget.LoadingDialogManager;
import com.netease.mobile.link.widget.ResourceColors;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.SoundPlayer;
import com.netease.mobile.link.widget.ToastUtil2;

import java.util.Arrays;

public class OnePassPhonePage extends BasePage {
    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__yd_phone;
    }

    @Override
    public final void bindView(View contentView) {
        TextView currentPhoneTv = contentView.findViewById(R.id.tv_mobile_link__current_phone);
        Button confirmBtn = contentView.findViewById(R.id.btn_mobile_link__confirm);
        TextView othersTv = contentView.findViewById(R.id.btn_mobile_link__others);
        // These views are final because the anonymous listeners below capture them.
        final TextView protocolTv = contentView.findViewById(R.id.mobile_link__protocol);
        final ToggleButton checkBox = contentView.findViewById(R.id.mobile_link__checkbox);
        final View checkboxArea = contentView.findViewById(R.id.ll_mobile_link__checkbox_area);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    // The toggle is read at click time and gates the whole flow; while unchecked,
                    // no request is sent and only a toast appears.
                    if (checkBox.isChecked()) {
                        // Stage one. The bind request is built only inside this callback's success
                        // branch, so a failed one-pass step never reaches the server bind.
                        new OnePassRequest(activity, new Callback2<OnePassRequest.OnePassResult>() {
                            @Override
                            public final void onResult(Result2<OnePassRequest.OnePassResult> result) {
                                if (result.success) {
                                    final LinkAccount authInfo = LinkSession.getInstance().account;
                                    // The loading dialog appears only once stage one has succeeded
                                    // and is dismissed first in the bind callback, on both
                                    // outcomes.
                                    LoadingDialogManager.getInstance().show(activity);
                                    final UpdateRequest updateRequest = new UpdateRequest(authInfo.getLinkParams(), info.actionType);
                                    updateRequest.config = authInfo.config;
                                    updateRequest.type = 1;
                                    // The session's businessId goes into the cookie field, and the
                                    // token and secret come from the one-pass result just
                                    // received.
                                    updateRequest.cookie = LinkSession.getInstance().businessId;
                                    updateRequest.token = result.data.token;
                                    updateRequest.secret = result.data.secret;
                                    Callback2<BindResult> callback = new Callback2<BindResult>() {
                                        @Override
                                        public final void onResult(Result2<BindResult> result) {
                                            LoadingDialogManager.getInstance().dismiss();
                                            if (result.success) {
                                                // Post-bind navigation is delegated to
                                                // PhoneVerifyPage's static handler with this page's
                                                // info and switcher, so both pages share one success
                                                // path.
                                                PhoneVerifyPage.handleVerifyResult(result, info, switcher);
                                            } else {
                                                ToastUtil2.showToast(activity, result.message);
                                            }
                                        }
                                    };
                                    BindTask task = new BindTask(updateRequest, callback);
                                    task.execute();
                                } else {
                                    ToastUtil2.showToast(activity, result.message);
                                }
                            }
                        }).execute();
                    } else {
                        String text = activity.getString(R.string.mobile_link__error_protocol_unchecked);
                        ToastUtil2.showToast(activity, text);
                    }
                }

            }.enableDelegate());
        }


        if (othersTv != null) {
            // Verify kinds label the link as SMS verification; every other kind labels it as
            // linking another phone.
            othersTv.setText(info.actionType.isVerifyType() ? R.string.mobile_link__sms_verify: R.string.mobile_link__link_other_phone);
            othersTv.setOnClickListener(new SafeClickListener() {
                @Override
                public final void onCustomClick() {
                    PageInfo pageInfo;
                    // Verify kinds go to the verify task and status or update kinds go to the
                    // link-phone task; every other kind goes to the protocol page if a history
                    // phone exists, or to link-phone if not.
                    switch (info.actionType) {
                        case Verify:
                        case Status_Verify:
                            pageInfo = TaskFactory.newVerifyTask(info.actionType, info.pageName, info.callback);
                            break;
                        case Status:
                        case Update:
                        case ForceUpdate:
                        case Verify_Update:
                        case Status_Update:
                            pageInfo = TaskFactory.newLinkPhoneTask(info.actionType, info.pageName, info.callback);
                            break;
                        default:
                            // TextUtils.isEmpty treats null and a zero-length number alike, so
                            // either case routes to link-phone.
                            final String historyMobile = LinkSession.getInstance().getHistoryMobile();
                            if(TextUtils.isEmpty(historyMobile)) {
                                pageInfo = TaskFactory.newLinkPhoneTask(info.actionType, info.pageName, info.callback);
                            } else {
                                pageInfo = TaskFactory.newProtocolTask(info.actionType, info.pageName, info.callback);
                            }
                            break;
                    }
                    switcher.show(pageInfo);
                }
            }.enableDelegate());
        }

        if (currentPhoneTv != null) {
            // Read once at bind time; later changes to the session account do not update this
            // label.
            final LinkAccount authInfo = LinkSession.getInstance().account;
            // A missing account passes null to the format string, so the label is still set rather
            // than skipped.
            String currentPhone = activity.getString(R.string.mobile_link__local_phone_is, authInfo == null ? null : authInfo.ydPreNum);
            currentPhoneTv.setText(currentPhone);
        }

        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked fires this listener whenever the state actually changes. That
                    // includes the flips from the area and protocol-text taps below, so those also
                    // play the sound and log the event.
                    SoundPlayer.getInstance().playClickSound();
                    String action = isChecked ? "agree" : "disagree";
                    EventTracker.getInstance().logPageClick(activity, action);
                }
            });
        }

        if(checkBox != null && checkboxArea != null) {
            checkboxArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The wider area flips the toggle, giving a larger touch target than the
                    // button alone.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        if(checkBox != null && protocolTv != null) {
            protocolTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            // A transparent highlight stops the text view from tinting the span when the agreement
            // link is pressed.
            protocolTv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));

            final LinkAccount authInfo = LinkSession.getInstance().account;
            // This dereferences the account without a null check, unlike the phone label above.
            final ActionState.AgreementItem agreementItem = LinkSession.getInstance().getConfig().agreements.get(authInfo.agreementKey);
            String content = this.activity.getString(R.string.mobile_link__read_and_agree);

            StringBuilder sb = new StringBuilder(content);
            // The span starts where the prefix ends and stops after the appended name. For
            // example, a 5-character prefix followed by a 4-character name gives the range 5 to 9,
            // covering only the name.
            int start = sb.length();
            String agreementName = (agreementItem != null ? agreementItem.name : null);
            sb.append(agreementName);

            String text = sb.toString();
            int end = sb.length();
            // a skin color takes precedence over the resource color
            Integer skinColor = SkinManager.init(this.activity).getColor(R.color.mobile_link__font_h4);
            int linkColor = skinColor != null ? skinColor.intValue()
                    : ResourceColors.getColor(this.activity.getResources(), R.color.mobile_link__font_h4);
            LinkTextHelper.SpanMatcher matcher = new LinkTextHelper.LinkSpanRule(start, end,
                    linkColor,
                    new SafeClickListener() {
                        @Override
                        public final void onCustomClick() {
                            // Without an agreement item or with an empty URL, the click does
                            // nothing: no page is shown and nothing is logged.
                            if(agreementItem != null && !TextUtils.isEmpty(agreementItem.url)) {
                                PageInfo pageInfo = new PageInfo(info.actionType, WebPage.class.getName(), info.pageName, info.callback);
                                // The URL travels in the title field because WebPage loads
                                // info.title as the address.
                                pageInfo.title = agreementItem.url;
                                switcher.show(pageInfo);
                                EventTracker.getInstance().logPageClick(activity, "service_rule");
                            }
                        }
                    }.enableDelegate());

            LinkTextHelper.setLinkText(protocolTv, text, Arrays.asList(matcher));
        }
    }

    @Override
    public final String getPageName() {
        // Verify kinds report a different page name from the other kinds, matching the label
        // choice on the others link.
        return info.actionType.isVerifyType() ? "bm_verify_onepass" : "bm_onepass";
    }
}
