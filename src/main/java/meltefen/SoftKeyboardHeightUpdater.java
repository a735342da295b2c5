/*
 * Records the window's visible height and the web view's on-screen height into the helper when
 * run. It writes only while the soft keyboard is hidden and both the activity and the web view
 * exist, so the saved values always describe the layout without a keyboard.
 */
package meltefen;

import android.graphics.Rect;

import com.netease.ccrlsdk.web.js.WebHelper;

public class SoftKeyboardHeightUpdater implements Runnable {

    public final WebHelper helper;

    public SoftKeyboardHeightUpdater(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // Measuring while the keyboard is up would store the shrunken frame as the baseline
        // height.
        if (!helper.mIsSoftKeyboardShowing
                && helper.activity != null
                && helper.webView != null) {

            final Rect decorViewRect = new Rect();
            helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorViewRect);
            final Rect webViewRect = new Rect();
            helper.webView.getGlobalVisibleRect(webViewRect);
            // The height is bottom minus top of the visible frame, for example 1920 - 72 = 1848.
            helper.decorViewInitHeight = decorViewRect.bottom - decorViewRect.top;
            helper.webviewRealHeight = webViewRect.bottom - webViewRect.top;
        }
    }
}
