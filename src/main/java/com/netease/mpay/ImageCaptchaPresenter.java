/*
 * Runs the screen where the user picks one of several accounts linked to a mobile number, then
 * finishes login for the chosen entry. onCreate first loads the game's login config and the
 * channel list into captchaList. It then builds the style and shows a MobileRelatedLoginPresenter
 * with the preferred account, an inverted registration flag, the guide text and the related
 * emails. The view reports back through viewListener. A selection runs an ExternalBindTask, and
 * the task's outcome goes to the base class's login result and error handlers.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.TicketIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ExternalBindTask;
import com.netease.mpay.view.login.MobileRelatedLoginPresenter;

public class ImageCaptchaPresenter extends BaseLoginActivity<TicketIntent> {
    /**
     * Assigned in onCreate before the view is shown, so loadAvatar can read it; it stays null
     * until onCreate has run.
     */
    private LoginChannels captchaList;

    public ImageCaptchaPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected TicketIntent createArgs(Intent intent) {
        return new TicketIntent(intent);
    }

    /**
     * Built when the presenter is constructed, but it reads params and captchaList only when the
     * view calls back, which happens after onCreate has filled them.
     */
    MobileRelatedLoginPresenter.Callback2 viewListener = new MobileRelatedLoginPresenter.Callback2() {

        @Override
        public void onAccountSelected(String captcha) {
            // The string the view reports is passed as the task's captcha argument, together with
            // the intent's preferred account and ticket, so the bind is tied to the current
            // screen's data.
            ExternalBindTask task = new ExternalBindTask(
                    activity,
                    params.getGameId(),
                    params.getChannel(),
                    params.toAuthParams(),
                    params.preferAccount,
                    params.ticket,
                    captcha,
                    new BaseLoginTask.LoginCallback() {
                        @Override
                        public void onSuccess(String rawResult, LoginStateResponse response) {
                            handleLoginResult(rawResult, response);
                        }

                        @Override
                        public void onFailure(ResultCallback2.ErrorCode errorCode, String errorMsg) {
                            // Errors are reported against the mobile's account, not the ticket.
                            handleLoginError(errorCode, errorMsg, params.preferAccount);
                        }
                    }
            );
            task.execute();
        }

        @Override
        public void onDismiss() {
            closeActivity();
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onLoading() {
            goBack();
        }

        @Override
        public void onHelpClick() {
            getToaster().showTextDialog(
                    PluginHelper.getString(activity, R.string.netease_mpay__help),
                    params.guideText != null ? params.guideText.split("\n") : null
            );
        }

        @Override
        public void loadAvatar(ImageView iv, int pos) {
            // pos is the list position from the view and indexes straight into captchaList, so the
            // view's list order must match the loaded channel order.
            captchaList.getChannelDetail(pos).loadIcon(activity, params.getGameId(), iv);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountStore accountStore = new AccountStore(activity, params.getGameId());
        LoginConfig loginConfig = accountStore.getConfigStore().getLoginConfig();
        // Loaded before the view is created because the view may start asking loadAvatar for icons
        // as soon as it is shown.
        captchaList = LoginChannels.load(activity, params.getGameId());
        AgeTipsWidget.Style loginStyle = createLoginStyle(loginConfig);
        new MobileRelatedLoginPresenter(
                activity,
                new MobileRelatedLoginPresenter.Data(
                        params.preferAccount,
                        !params.smsInfo.registered,
                        params.guideText,
                        params.relatedEmails
                ),
                viewListener,
                loginStyle
        ).show();
    }
}
