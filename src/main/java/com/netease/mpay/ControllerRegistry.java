/*
 * Maps each screen type to the fully qualified class name of its controller, and builds that
 * controller by reflection for the shell activity that hosts it. The nested ActivityType keeps
 * weak references to registered controllers and to the last resumed one, so this bookkeeping never
 * keeps a controller alive. All mutation and reads of that bookkeeping happen under the nested
 * class's lock.
 */
package com.netease.mpay;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;

/**
 * Gives a shell activity the controller of the screen its intent names, and keeps the live
 * controllers. Controllers are named by class so that a screen whose controller is not in the
 * program gives none, and the shell closes.
 */
public class ControllerRegistry {
    /**
     * Prefix that put adds to every controller name. Names with a dot become subpackage classes,
     * so "codescanner.ScanCodeLoginPage" becomes com.netease.mpay.codescanner.ScanCodeLoginPage.
     */
    private static final String P = "com.netease.mpay.";
    /**
     * Ten screen types have no entry, such as FacebookLoginActivity, ExitDialogActivity,
     * BankCardPayActivity and WeixinPayActivity. For these types controllerName gives null, and
     * find returns no controller.
     */
    private static final EnumMap<ActivityLauncher.ActivityType, String> controllers =
            new EnumMap<ActivityLauncher.ActivityType, String>(ActivityLauncher.ActivityType.class);

    static {
        // Filled once when the class loads and never changed afterwards.
        put(ActivityLauncher.ActivityType.LoginActivity, "LoginPresenter");
        put(ActivityLauncher.ActivityType.LoginRouteActivity, "LoginRouteActivity");
        put(ActivityLauncher.ActivityType.SessionCheckActivity, "SessionCheckController");
        put(ActivityLauncher.ActivityType.UrsLoginActivity, "UrsLoginFlow");
        put(ActivityLauncher.ActivityType.UrsOAuthLoginActivity, "NeteaseOauthLoginFlow");
        put(ActivityLauncher.ActivityType.RegistrationActivity, "RegisterUrsPage");
        put(ActivityLauncher.ActivityType.MobileLoginActivity, "PasswordLoginPresenter");
        put(ActivityLauncher.ActivityType.Mobile2LoginActivity, "CaptchaPage");
        put(ActivityLauncher.ActivityType.EnterMobileActivity, "MobileLoginActivity");
        put(ActivityLauncher.ActivityType.EnterMobile2Activity, "OneKeyLoginActivity");
        put(ActivityLauncher.ActivityType.MobileRelatedLoginActivity, "ImageCaptchaPresenter");
        put(ActivityLauncher.ActivityType.MobileSetPassActivity, "StepVerifyPresenter");
        put(ActivityLauncher.ActivityType.MobileVerifyActivity, "SmsLoginPresenter");
        put(ActivityLauncher.ActivityType.BindActivity, "AccountLoginActivity");
        put(ActivityLauncher.ActivityType.QrCodeLoginActivity, "QrLoginActivity");
        put(ActivityLauncher.ActivityType.WxQrCodeLoginActivity, "WxQrCodeLogin");
        put(ActivityLauncher.ActivityType.ScanCodeLoginActivity, "codescanner.ScanCodeLoginPage");
        put(ActivityLauncher.ActivityType.ScanCodeFlowActivity, "codescanner.ScanCodeFlowActivity");
        put(ActivityLauncher.ActivityType.QQLoginActivity, "QqLoginActivity");
        put(ActivityLauncher.ActivityType.WeiboSSOLoginActivity, "WeiboAuthHandler");
        put(ActivityLauncher.ActivityType.YiXinLoginActivity, "YiXinLogin");
        put(ActivityLauncher.ActivityType.WeixinLoginActivity, "WeixinLogin");
        put(ActivityLauncher.ActivityType.DouYinLoginActivity, "DouYinLogin");
        put(ActivityLauncher.ActivityType.DaShenLoginActivity, "DaShenLogin");
        put(ActivityLauncher.ActivityType.WeixinGetCredentialsActivity, "WeixinCredentialsActivity");
        put(ActivityLauncher.ActivityType.DouYinGetCredentialsActivity, "DouYinCredentialsActivity");
        put(ActivityLauncher.ActivityType.BattleNetLoginActivity, "BattleNetActivity");
        put(ActivityLauncher.ActivityType.BattleNetGetCredentialsActivity, "BattleNetLoginActivity");
        put(ActivityLauncher.ActivityType.MoWangLoginActivity, "MAuthPage");
        put(ActivityLauncher.ActivityType.CBGLoginActivity, "cbglogin.CbgLoginActivity");
        put(ActivityLauncher.ActivityType.SetRealnameActivity, "SetRealnameActivity");
        put(ActivityLauncher.ActivityType.SetRelatedMobileActivity, "SetRelatedMobileActivity");
        put(ActivityLauncher.ActivityType.SetRealnameNativeActivity, "SetRealnameNativeActivity");
        put(ActivityLauncher.ActivityType.AlipayVerify2Activity, "AlipayVerifyActivity");
        put(ActivityLauncher.ActivityType.NetTestActivity, "NetTestPage");
        put(ActivityLauncher.ActivityType.PermissionActivity, "PermissionActivity2");
        put(ActivityLauncher.ActivityType.WebLinksActivity, "AlipayOneStepPayHandler");
        put(ActivityLauncher.ActivityType.UserMessageCenter2Activity, "MessageListActivity");
        put(ActivityLauncher.ActivityType.UserCenterActivity, "LoginCenterPage");
        put(ActivityLauncher.ActivityType.SelectPayChannelActivity, "PayCheckStand");
        put(ActivityLauncher.ActivityType.SelectPayChannel2Activity, "CheckStandController");
        put(ActivityLauncher.ActivityType.SelectDepositChannelActivity, "DepositChannelActivity");
        put(ActivityLauncher.ActivityType.SelectDepositAmountActivity, "DepositAmountPage");
        put(ActivityLauncher.ActivityType.PayResultActivity, "PayResultPage");
        put(ActivityLauncher.ActivityType.PayResult2Activity, "PayResultPage2");
        put(ActivityLauncher.ActivityType.McardActivity, "McardPayPage");
        put(ActivityLauncher.ActivityType.McardDepositActivity, "McardDepositPage");
        put(ActivityLauncher.ActivityType.EcardActivity, "EcardPayActivity");
        put(ActivityLauncher.ActivityType.EcardDepositActivity, "EcardDepositActivity");
        put(ActivityLauncher.ActivityType.AlipayActivity, "AlipayActivity");
        put(ActivityLauncher.ActivityType.PayChannelQrCodeActivity, "QrCodePayPage");
        put(ActivityLauncher.ActivityType.ExternalPayQrCodeActivity, "QrCodePayPage2");
        put(ActivityLauncher.ActivityType.YunShanFuPayActivity, "YunShanFuPay");
        put(ActivityLauncher.ActivityType.HuaBeiActivity, "SdkIntentHandler");
        // Repeats the WebLinksActivity entry above. An EnumMap keeps one value per key, so this
        // put writes the same name again.
        put(ActivityLauncher.ActivityType.WebLinksActivity, "AlipayOneStepPayHandler");
        put(ActivityLauncher.ActivityType.TenpayActivity, "SignQueryPage");
        put(ActivityLauncher.ActivityType.ScanCodePayActivity, "codescanner.ScanCodePayPage");
        put(ActivityLauncher.ActivityType.SignChannelSelectActivity, "SignQrActivity");
        put(ActivityLauncher.ActivityType.SignPayDispatchPayChannelActivity, "SignPayChannelFlow");
        put(ActivityLauncher.ActivityType.SignPayDispatchQrCodeActivity, "SignOnlyQrFlow");
        put(ActivityLauncher.ActivityType.SignPayQrCodeActivity, "QrSignPage");
        put(ActivityLauncher.ActivityType.SignPayLoadResultActivity, "SignPayResultFlow");
        put(ActivityLauncher.ActivityType.SignPayActivity, "SignPayFlow");
        put(ActivityLauncher.ActivityType.SignMethodsActivity, "SignMethodsActivity");
    }

    private static void put(ActivityLauncher.ActivityType type, String controller) {
        controllers.put(type, P + controller);
    }

    /**
     * Null both for a null type and for a type with no entry.
     */
    public static String controllerName(ActivityLauncher.ActivityType type) {
        return type == null ? null : controllers.get(type);
    }

    /**
     * Lookup, registration and resume bookkeeping of the hosted controllers.
     */
    public static class ActivityType {
        /**
         * Weak references to every registered controller. Entries whose controller has been
         * collected stay here until the next register prunes them.
         */
        private static final ArrayList<WeakReference<BaseController2>> live = new ArrayList<WeakReference<BaseController2>>();
        /**
         * The most recently resumed controller, or null before any resume.
         */
        private static WeakReference<BaseController2> current;

        /**
         * A new controller for the screen the activity's intent names, or null when there is none.
         */
        public static BaseController2 find(FragmentActivity activity) {
            // The type comes from the Intent extras that ActivityLauncher.createIntent wrote.
            Intent intent = activity.getIntent();
            String name = controllerName(BaseIntentParams.getActivityType(intent));
            if (name == null) {
                return null;
            }
            try {
                // The class needs a public constructor taking exactly a FragmentActivity. A
                // missing class, a missing constructor, an exception in that constructor, or a
                // class that is not a BaseController2 all end in the catch and give null.
                return (BaseController2) Class.forName(name).getConstructor(FragmentActivity.class).newInstance(activity);
            } catch (Exception e) {
                Logger2.logException(e);
                return null;
            }
        }

        public static synchronized void register(BaseController2 controller) {
            // Drops references whose controller has been collected before adding the new one, so
            // the list grows only with live controllers.
            for (Iterator<WeakReference<BaseController2>> it = live.iterator(); it.hasNext(); ) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
            // Registering the same controller twice adds a second entry, and count then counts it
            // twice.
            live.add(new WeakReference<BaseController2>(controller));
        }

        /**
         * The resumed controller becomes the current one; one that comes back from a pause is
         * refreshed.
         */
        public static synchronized void onResumed(BaseController2 controller, boolean paused) {
            // Replaces the current controller even when the earlier one is still alive.
            current = new WeakReference<BaseController2>(controller);
            if (paused) {
                // Runs onRefresh synchronously while holding the class lock. Calls on this class
                // from inside onRefresh therefore come from the same thread and can take the lock
                // again.
                controller.onRefresh();
            }
        }

        public static synchronized BaseController2 current() {
            // Null when nothing has resumed yet or when the last resumed controller has been
            // collected.
            return current == null ? null : current.get();
        }

        public static synchronized int count() {
            int n = 0;
            // Counts only references not yet cleared, without pruning the list. For example, with
            // three entries of which one has been collected, the result is 2.
            for (WeakReference<BaseController2> ref : live) {
                if (ref.get() != null) {
                    n++;
                }
            }
            return n;
        }
    }
}
