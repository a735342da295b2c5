/*
 * Runnable that loads a stored URL into a JavaScript bridge's web view. It skips empty URLs, a
 * missing web view and a bridge marked destroyed.
 */
package meltefen;

import android.webkit.WebView;

import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

public class WebViewLoadUrlTask implements Runnable {

    public final WebViewJavascriptBridge bridge;

    public final String url;//地址

    public WebViewLoadUrlTask(WebViewJavascriptBridge bridge, String forward) {
        this.bridge = bridge;
        this.url = forward;
    }

    @Override
    public void run() {
        if (!StringUtil.isNotEmptyOrNull(url)) {
            return;
        }
        // Checked when the task runs rather than when it is built, so the bridge's state at that
        // moment decides.
        if (bridge.mWebView != null && !bridge.isDestroy) {
            WebHelper.webViewLoadUrl(bridge.mWebView, url);
        }
    }
}
