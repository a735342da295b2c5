package meltefen;

import android.content.Context;
import android.content.Intent;

import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.fragment.LivePersonDialogFragment;
import com.netease.ccrlsdk.web.activity.BannerActivity;

/**
 * How the SDK's screens open (full activities, or dialogs over the game) and the actions the
 * screens share: web pages, the anchor page, logout and closing the SDK.
 */
public class LiveEndConfig {

    /** Screens open as dialog fragments over the game instead of activities. */
    public static boolean useDialogStyle = false;

    /** Opens a web page (banner link, agreement, help) in the SDK's web screen. */
    public static void openWebPage(String url, String title) {
        if (StringUtil.isBlankOrNull(url)) {
            return;
        }
        Context context = AppContextHolder.getCurrentActivity();
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("linkurl", url);
        intent.putExtra("title_text", title == null ? "" : title);
        if (AppContextHolder.getCurrentActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the anchor's page; from names the screen it is opened from. */
    public static void showUserInfo(String from, int closeType) {
        if (useDialogStyle) {
            LivePersonDialogFragment.show(from, closeType);
        } else {
            LivePersonActivity.startLivePersonActivity(from, closeType);
        }
    }

    /** Logs the player out of CC and tells the game. */
    public static void logout() {
        LoginManager.getInstance().logout();
    }

    /** Closes every SDK screen and ends the SDK session. */
    public static void closeSDK() {
        AppActivityManager.instance.finishAllActivities();
        AppDialogFragmentManager.instance.dismissAllDialogFragments();
        LiveTaskHolder.stopLive();
    }
}
