/*
 * Shows a "welcome back" toast after login. showWelcomeBack serves non-web flows and
 * showWelcomeBackWeb serves the webLogin type. Both read showPhoneLogo from the account's login
 * config, resolve the display name, and pass the token on only when that flag is set. showWelcome
 * then enqueues a ToastItem whose view is built when the manager asks for it. That view loads an
 * avatar from the token when it is a network URL, otherwise from the channel's client name, with
 * the channel icon as the fallback.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkContext;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.DefaultBitmapTransform;
import com.netease.mpay.widget.image.ImageLoader2;
import com.netease.mpay.widget.toast.ToastItem;
import com.netease.mpay.widget.toast.ToastManager;

public class WelcomeBackPresenter {
    private String accountName;
    private Context context;
    private int userIndex;
    private String appId;
    private String loginType;

    public WelcomeBackPresenter(Context context, String accountName, String appId, int userIndex, String loginType){
        this.context = context;
        this.accountName = accountName;
        this.appId = appId;
        this.userIndex = userIndex;
        this.loginType = loginType;
    }
    /**
     * 显示欢迎回来提示
     */
    public void showWelcomeBack(String userName, String token){
        // Skips web login, web pay, a retry count of exactly 2 and the role-binding scene.
        if (isWebLogin() || isWebPay() || ServerConfig.retryCount == 2 || SdkContext.getInstance().isRoleBindScene()) {
            return;
        }
        boolean showPhoneLogo = new AccountStore(context, accountName).getConfigStore().getLoginConfig().showPhoneLogo;
        userName = resolveUsername(userName, showPhoneLogo);
        // A name that still resolves empty means no toast at all.
        if(TextUtils.isEmpty(userName)) {
            return;
        }
        // The resolved name is prefixed to the game-specific welcome template.
        String message = userName + PhoneUtils.getGameTitle(context, accountName, R.string.netease_mpay__login_login_success_welcome_back_template);
        showWelcome(message, visibleOrNull(token, showPhoneLogo));
    }

    /**
     * web登录显示用户id
     */
    public void showWelcomeBackWeb(String userName,  String token, String message){
        // Runs only for the webLogin type and, like the other path, not when the retry count is 2.
        if(!isWebLogin() || ServerConfig.retryCount == 2){
            return;
        }
        boolean showPhoneLogo = new AccountStore(context, accountName).getConfigStore().getLoginConfig().showPhoneLogo;
        userName = resolveUsername(userName, showPhoneLogo);
        // The caller's message is appended after the name; this path has no empty-name check.
        message = userName + message;
        showWelcome(message, visibleOrNull(token, showPhoneLogo));
    }

    private boolean isWebLogin(){
        return "webLogin".equals(loginType);
    }

    private boolean isWebPay(){
        return "webPay".equals(loginType);
    }

    private String resolveUsername(String userName, boolean showPhoneLogo) {
        // Falls back to the masked value from appId and userIndex when the phone logo is off or
        // PhoneUtils.hasValue rejects the given name.
        if (!showPhoneLogo || !PhoneUtils.hasValue(userName)) {
            userName = PhoneUtils.maskEmailForMode(appId, userIndex);
        }
        return userName;
    }

    private String visibleOrNull(String value, boolean showPhoneLogo) {
        // Hides the token from the toast unless the phone logo is enabled.
        return showPhoneLogo ? value : null;
    }

    private void showWelcome(final String message, final String token) {
        Logger2.log("WelcomeWindow show...");
        ToastManager manager = new ToastManager(context);
        manager.enqueue(new ToastItem() {
            @Override
            public int getXOffset() {
                // The toast is not shifted horizontally.
                return 0;
            }

            @Override
            public int getYOffset() {
                Resources resources = context != null ? context.getResources() : null;
                if(resources != null){
                    // In landscape the offset is the larger of the status bar height and the
                    // landscape dimension, for example 60 against 48 gives 60; portrait uses its
                    // own dimension, and a null context gives 0.
                    if(SdkSupportUtils.isLandscapeResource(context)){
                        int statusBarHeight = UiUtils.getStatusBarHeight(context, 0);
                        int landscapeOffset = resources.getDimensionPixelSize(R.dimen.netease_mpay__welcome_window_y_offset_landscape);
                        return Math.max(statusBarHeight, landscapeOffset);
                    }else{
                        return resources.getDimensionPixelSize(R.dimen.netease_mpay__welcome_window_y_offset_portrait);
                    }
                }
                return 0;
            }

            @Override
            public View getView() {
                // For an Activity the inflater comes from PluginHelper's proxy activity rather
                // than from the context directly.
                LayoutInflater inflater = LayoutInflater.from(context instanceof Activity? PluginHelper.getProxyActivity((Activity)context) : context);
                View welcome = inflater.inflate(R.layout.netease_mpay__login_welcome_back, null, false);
                Resources resources = context.getResources();
                int size = resources.getDimensionPixelSize(R.dimen.netease_mpay__icon_welcomeback_avatar);
                LoginItemConfig channelDetail = LoginChannels.load(context, accountName).getChannelDetail(userIndex);
                // The token is used as the image source only when URLUtil accepts it as a network
                // URL; otherwise the channel's clientName is passed to the loader.
                String imageUrl = URLUtil.isNetworkUrl(token) ? token : channelDetail.clientName;
                // Loads a square avatar of the welcome-avatar size, shows the channel's icon on
                // error and applies the default transform.
                new ImageLoader2(imageUrl, size, size)
                        .setErrorResId(channelDetail.getIconResId(context))
                        .setTransform(new DefaultBitmapTransform())
                        .load(context, accountName,(ImageView) welcome.findViewById(R.id.netease_mpay__login_channel_logo));
                TextView messageView = welcome.findViewById(R.id.netease_mpay__login_message);
                messageView.setText(message);
                return welcome;
            }
        });
    }
}
