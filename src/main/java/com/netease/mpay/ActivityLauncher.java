/*
 * Builds and starts the Intent for an mpay screen. The Intent's target is the shell activity that
 * the screen type names. The params' Bundle goes into it first, then the screen type, then the
 * optional fullscreen flag. launch either starts the Intent plainly or starts it for a result,
 * depending on whether a request code is given, and the short overload uses neither options nor a
 * code.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.IntentExtraKey;

/**
 * Starts an mpay screen: the shell activity its type belongs to, with the screen's params and
 * type in the extras. The shell asks ControllerRegistry for the screen's controller.
 */
public class ActivityLauncher {

    /**
     * The screens, each with the shell activity that hosts it.
     */
    public enum ActivityType {
        /**
         * Several types share one shell class. For example, PayResultActivity and AlipayActivity
         * both open MpayPayActivity, so the type stored in the extras, not the class, tells the
         * shell which screen it hosts.
         */
        LoginActivity(MpayLoginActivity.class),
        LoginRouteActivity(MpayLoginActivity.class),
        SessionCheckActivity(MpayLoginActivity.class),
        UrsLoginActivity(MpayLoginActivity.class),
        UrsOAuthLoginActivity(MpayLoginActionBarActivity.class),
        RegistrationActivity(MpayLoginActionBarActivity.class),
        MobileLoginActivity(MpayLoginActivity.class),
        Mobile2LoginActivity(MpayLoginActivity.class),
        EnterMobileActivity(MpayLoginActivity.class),
        EnterMobile2Activity(MpayLoginActivity.class),
        MobileRelatedLoginActivity(MpayLoginActivity.class),
        MobileSetPassActivity(MpayLoginActivity.class),
        MobileVerifyActivity(MpayLoginActivity.class),
        BindActivity(MpayLoginActivity.class),
        QrCodeLoginActivity(MpayLoginActivity.class),
        WxQrCodeLoginActivity(MpayLoginActivity.class),
        ScanCodeLoginActivity(MpayLoginActivity.class),
        ScanCodeFlowActivity(MpayLoginActivity.class),
        WeixinLoginActivity(MpayLoginActivity.class),
        WeixinGetCredentialsActivity(MpayLoginActivity.class),
        QQLoginActivity(MpayLoginActivity.class),
        WeiboSSOLoginActivity(MpayLoginActivity.class),
        YiXinLoginActivity(MpayLoginActivity.class),
        DouYinLoginActivity(MpayLoginActivity.class),
        DouYinGetCredentialsActivity(MpayLoginActivity.class),
        FacebookLoginActivity(MpayLoginActivity.class),
        GoogleLoginActivity(MpayLoginActivity.class),
        AppleLoginActivity(MpayLoginActivity.class),
        BattleNetLoginActivity(MpayLoginActivity.class),
        BattleNetGetCredentialsActivity(MpayLoginActivity.class),
        MoWangLoginActivity(MpayLoginActivity.class),
        DaShenLoginActivity(MpayLoginActivity.class),
        CBGLoginActivity(MpayLoginActivity.class),
        OAuthPullSelfActivity(MpayLoginActivity.class),
        RoleBindLoginActivity(MpayLoginActivity.class),
        ExitDialogActivity(MpayLoginActivity.class),
        SetRealnameActivity(MpayLoginActivity.class),
        SetRelatedMobileActivity(MpayLoginActivity.class),
        SetRealnameNativeActivity(MpayLoginActivity.class),
        AlipayVerify2Activity(MpayLoginActivity.class),
        NetTestActivity(MpayLoginActivity.class),
        PermissionActivity(MpayActivity.class),
        UserMessageCenter2Activity(MpayUserCenterActivity.class),
        UserMessageDetailActivity(MpayUserCenterActivity.class),
        UserCenterActivity(MpayUserCenterActivity.class),
        WebLinksActivity(MpayActivity.class),
        SelectPayChannelActivity(MpayPayActivity.class),
        SelectPayChannel2Activity(MpayPayActivity.class),
        SelectDepositChannelActivity(MpayPayActivity.class),
        SelectDepositAmountActivity(MpayPayActivity.class),
        PayResultActivity(MpayPayActivity.class),
        PayResult2Activity(MpayPayActivity.class),
        McardActivity(MpayPayActivity.class),
        McardDepositActivity(MpayPayActivity.class),
        EcardActivity(MpayPayActivity.class),
        EcardDepositActivity(MpayPayActivity.class),
        AlipayActivity(MpayPayActivity.class),
        HuaBeiActivity(MpayPayActivity.class),
        PayChannelQrCodeActivity(MpayPayActivity.class),
        ExternalPayQrCodeActivity(MpayPayActivity.class),
        YunShanFuPayActivity(MpayPayActivity.class),
        BankCardPayActivity(MpayPayActivity.class),
        TenpayActivity(MpayPayActivity.class),
        WeixinPayActivity(MpayPayActivity.class),
        EpayActivity(MpayPayActivity.class),
        ScanCodePayActivity(MpayPayActivity.class),
        SignChannelSelectActivity(MpayPayActivity.class),
        SignPayDispatchPayChannelActivity(MpayPayActivity.class),
        SignPayDispatchQrCodeActivity(MpayPayActivity.class),
        SignPayQrCodeActivity(MpayPayActivity.class),
        SignPayLoadResultActivity(MpayPayActivity.class),
        SignPayActivity(MpayPayActivity.class),
        SignMethodsActivity(MpayPayActivity.class);

        /**
         * The activity class that the Intent targets. The Intent's component is built from it.
         */
        public final Class<? extends BaseActivity> shell;

        ActivityType(Class<? extends BaseActivity> shell) {
            this.shell = shell;
        }
    }

    /**
     * How the screen is shown: full screen or in the shell's window frame.
     */
    public static class LaunchOptions {
        /**
         * Stored in the extras only when options are given. Without options no fullscreen extra is
         * set.
         */
        public final boolean fullscreen;

        public LaunchOptions(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }
    }

    public static Intent createIntent(Activity activity, ActivityType type, BaseIntentParams params, LaunchOptions options) {
        Intent intent = new Intent(activity, type.shell);
        if (params != null) {
            // Merges the params' own Bundle into the extras. Null params add nothing, and the
            // screen type and flag are still written.
            intent.putExtras(params.toBundle());
        }
        // ControllerRegistry.ActivityType.find reads this back with
        // BaseIntentParams.getActivityType to choose the controller, so the type must be on every
        // Intent built here.
        BaseIntentParams.setActivityType(intent, type);
        if (options != null) {
            BaseIntentParams.put(intent, IntentExtraKey.FULLSCREEN, options.fullscreen);
        }
        return intent;
    }

    /**
     * With a request code the screen's result comes back to activity's onActivityResult.
     */
    public static void launch(Activity activity, ActivityType type, BaseIntentParams params, LaunchOptions options, Integer requestCode) {
        Intent intent = createIntent(activity, type, params, options);
        // Boxed Integer, so null means a plain start. Any non-null code, 0 included, uses
        // startActivityForResult.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * No options and no request code: a plain start with no fullscreen extra.
     */
    public static void launch(Activity activity, ActivityType type, BaseIntentParams params) {
        launch(activity, type, params, null, null);
    }
}
