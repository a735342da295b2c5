/*
 * Asks the user to confirm a real-name binding and reports the final LoginStateResponse through
 * ConfirmCallback. show builds a non-cancelable dialog from the status's bind info. The confirm
 * button depends on the agreement toggle, then dismisses the dialog and runs ServiceRuleTask. The
 * reset button opens the bind info URL in a web module and refreshes the state when that page
 * returns. Each finishing path goes through DialogHolder, which dismisses the dialog if it is
 * still showing and hands the current status to the callback. Both web pages reuse the userName
 * and token given to the constructor.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityType;
import com.netease.mpay.LoginManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.intent.BaseIntentParams.AccountParams;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.request.BindableRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.server.task.WebLinkTask;
import com.netease.mpay.task.LoginRequestTask.LoginType;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.view.widget.VisibilityToggle;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.SpanUtils;
import com.netease.mpay.widget.UiUtils;

public class RealNameConfirmDialog  {

    public interface ConfirmCallback {
        void onResult(LoginStateResponse loginResponse);
    }

    Activity activity;
    String userName;
    String token;
    ConfirmCallback callback;
    LoginStateResponse realNameStatus;

    public RealNameConfirmDialog(Activity activity, String userName, String token, LoginStateResponse realNameStatus, ConfirmCallback callback) {
        this.activity = activity;
        this.userName = userName;
        this.token = token;
        this.realNameStatus = realNameStatus;
        this.callback = callback;
    }

    /**
     * Opens WebLinksActivity on a fixed page chosen by webLoginType, with account params built
     * from userName, token and the config LoginManager holds for userName.
     */
    private void openWebPage(LoginType webLoginType) {
        ActivityLauncher.launch(activity, ActivityType.WebLinksActivity,
                new WebLinkIntent(new AccountParams(userName, token, LoginManager.getInstance().getConfig(userName)), webLoginType), null, null);
    }

    /**
     * Uses the same launch, but as an ONLINE_MODULE page that loads url; callback receives the
     * page's success, cancel or error.
     */
    private void openWebPageWithText(String url, WebLinkTask.LinkCallback callback) {
        ActivityLauncher.launch(activity, ActivityType.WebLinksActivity,
                new WebLinkIntent(new AccountParams(userName, token, LoginManager.getInstance().getConfig(userName)), LoginType.ONLINE_MODULE)
                        .setModule(url).setVerifyCallback(callback), null, null);
    }

    public void show() {
        // With no callback there is nothing to report to, so the dialog is not shown at all.
        if (callback == null) {
            return;
        }
        // A null status, or one without bind info, needs no confirmation and is passed straight
        // back, null included.
        if (realNameStatus == null || !realNameStatus.hasBindInfo()) {
            callback.onResult(realNameStatus);
            return;
        }
        final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, true);
        // Because the dialog is not cancelable, it closes only through the confirm button or
        // through DialogHolder.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_realname_dialog);
        final DialogHolder holder = new DialogHolder(dialog, callback, realNameStatus);
        TextView messageText = dialog.findViewById(R.id.netease_mpay__alert_message);
        messageText.setText(realNameStatus.bindInfo.message);
        // Scrolling movement lets a long bind message scroll inside the fixed text area.
        messageText.setMovementMethod(new ScrollingMovementMethod());

        View registrationDetail = dialog.findViewById(R.id.netease_mpay__registration_detail);
        final VisibilityToggle toggle = new VisibilityToggle(registrationDetail.findViewById(R.id.netease_mpay__rule_selected),
                registrationDetail.findViewById(R.id.netease_mpay__rule_unselected), false);

        TextView textView = registrationDetail.findViewById(R.id.netease_mpay__service_rule);
        StringBuffer tempSb = new StringBuffer(PluginHelper.getString(activity, R.string.netease_mpay__mobile_login_means_agree));
        // begin marks where the rule text starts, so the clickable span covers only that appended
        // part: a 10-character prefix and a 6-character rule text give the span 10 to 16.
        int begin = tempSb.length();
        tempSb.append(PluginHelper.getString(activity, R.string.netease_mpay__service_rule_text));
        SpanUtils.setClickableText(textView, tempSb.toString(), new SpanUtils.Span(begin, tempSb.length(), UiUtils.resolveColor(this.activity, R.color.netease_mpay__font_h13, true),
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        openWebPage(LoginType.MOBILE_SERVICE_RULE);
                    }
                }));

        Button positiveButton = dialog.findViewById(R.id.netease_mpay__alert_positive);
        positiveButton.setText(R.string.netease_mpay__confirm);
        positiveButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // When toggle.isFastClick() returns false, the agreement hint is shown and the
                // dialog stays open; otherwise confirmation goes ahead.
                if (toggle != null && !toggle.isFastClick()) {
                    new Alerters(activity).showAlerter(PluginHelper.getString(activity, R.string.netease_mpay__mobile_login_means_agree_hint));
                    return;
                }
                // The dialog is dismissed before the network call, so holder.finish later skips
                // its own dismiss because isShowing is then false.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                new ServiceRuleTask(activity, userName, token, realNameStatus.accountName,realNameStatus.mobile,
                        new ResultCallback2<MessageResponse>() {
                    @Override
                    public void onError(ErrorCode errorCode, String errorMessage) {
                        holder.finish();
                    }

                    @Override
                    public void onSuccess(MessageResponse response) {
                        // An empty or missing message finishes at once; otherwise the message is
                        // shown in an alert and finish runs when OK is clicked. Every
                        // ServiceRuleTask outcome reports the original realNameStatus.
                        String message = (response != null ? response.message : null);
                        if (TextUtils.isEmpty(message)) {
                            holder.finish();
                        } else {
                            Alerters alerters = new Alerters(activity);
                            alerters.createDialog(message, PluginHelper.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    holder.finish();
                                }
                            }, null, null, false);
                        }
                    }
                }).execute();
            }
        }.enableCustomListener());
        Button negativeButton = dialog.findViewById(R.id.netease_mpay__alert_negative);
        negativeButton.setText(R.string.netease_mpay__re_set);
        negativeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The dialog stays showing under the web page, so the holder still has it to
                // dismiss when it finishes.
                openWebPageWithText(realNameStatus.bindInfo.url, new WebLinkTask.LinkCallback() {
                    @Override
                    public void onCancel() {
                        // On cancel the status is read again with CONFIRM_REALNAME_STATUS. A
                        // failure finishes with the old status, and success finishes only when
                        // response.hasPassword is true; otherwise the dialog is left open.
                        new RealNameStatusTask(activity, userName, token,
                                RealNameStatusTask.Type.CONFIRM_REALNAME_STATUS, new RealNameStatusTask.Callback() {
                            @Override
                            public void onFailure(ErrorCode errorCode, String errorMessage) {
                                holder.finish();
                            }

                            @Override
                            public void onSuccess(UserProfileResponse response) {
                                if (response.hasPassword) {
                                    holder.finish();
                                }
                            }
                        }).execute();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The page's result string is parsed into a new state; finishWith keeps
                        // the old status if parsing yields null.
                        LoginStateResponse loginResponse = BindableRequest.parseState(response);
                        holder.finishWith(loginResponse);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Fetch the latest state
                        onCancel();
                    }
                });
            }
        }.enableCustomListener());
        dialog.show();
    }


    /**
     * Holds the dialog, callback and latest status so that every inner listener finishes the same
     * way.
     */
    private static class DialogHolder {
        Dialog dialog;
        ConfirmCallback callback;
        LoginStateResponse status;

        DialogHolder(Dialog dialog, ConfirmCallback callback, LoginStateResponse status) {
            this.dialog = dialog;
            this.callback = callback;
            this.status = status;
        }

        void finish() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (callback != null) {
                callback.onResult(status);
            }
        }

        /**
         * A null response never overwrites the known status, so the callback receives the newer
         * state when one was parsed and the original otherwise.
         */
        void finishWith(LoginStateResponse response) {
            if (response != null) {
                status = response;
            }
            finish();
        }
    }
}
