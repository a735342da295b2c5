/*
 * Runnable that, while the WebHelper's soft keyboard flag is false, stores two heights in the
 * WebHelper: the window's visible display frame and the WebView's visible on-screen rectangle.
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
        // Nothing is measured while the keyboard is marked as showing or while activity or webView
        // is null, so the stored values describe the layout with the keyboard hidden.
        if (!helper.mIsSoftKeyboardShowing
                && helper.activity != null
                && helper.webView != null) {

            final Rect rect1 = new Rect();
            helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect1);
            final Rect rect2 = new Rect();
            helper.webView.getGlobalVisibleRect(rect2);
            helper.decorViewInitHeight = rect1.bottom - rect1.top;
            helper.webviewRealHeight = rect2.bottom - rect2.top;
        }
    }
}
