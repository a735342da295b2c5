/*
 * Checks whether the soft keyboard is up by comparing the window's visible height with the
 * helper's initial decor height. It reports changes to the web page through the helper's JS bridge
 * as a JSON onCallBack message.
 */
package meltefen;

import android.graphics.Rect;

import com.netease.ccrlsdk.web.js.WebHelper;

import java.util.Locale;

public class KeyboardVisibilityRunnable implements Runnable {

    public final WebHelper helper;

    public KeyboardVisibilityRunnable(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.activity == null) {
            return;
        }
        Rect r = new Rect();
        //获取当前界面可视部分
        helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // 当前可视区域高度
        int screenHeight = r.bottom - r.top;
        // 初始高度与当前可视高度之差
        int visibleHeight = helper.decorViewInitHeight - screenHeight;
        // 高度差超过初始高度的1/3时认为键盘已弹出
        boolean isKeyboardShowing = visibleHeight > helper.decorViewInitHeight / 3;
        if (!isKeyboardShowing) {
            // 延时100ms执行高度变化回调
            MainHandler.postDelayedWithToken(helper.heightChangeRunnable, 100, null);
        }
        // Sends only when the keyboard was showing or has just appeared, so repeated hidden states
        // stay silent. kbheight is the height lost over the WebView height: 600 lost of 1200 gives
        // 0.5.
        if (helper.mIsSoftKeyboardShowing || (!helper.mIsSoftKeyboardShowing && isKeyboardShowing)) {
            helper.mIsSoftKeyboardShowing = isKeyboardShowing;
            // 计算高度差占WebView高度的比例
            float kbHeight = visibleHeight * 1.0f / helper.webviewRealHeight;
            helper.bridge.callHandler("onCallBack", String.format(Locale.CHINA, "{\"method\":\"updateCshowKeyboardHeight\",\"result\":{\"code\":0,\"kbvisibility\":%d,\"kbheight\":%f}}", helper.mIsSoftKeyboardShowing ? 1 : 0, kbHeight));
        }
    }
}
