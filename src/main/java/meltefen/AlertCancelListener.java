/*
 * Click handler for the cancel button of a JavaScript alert dialog. It closes the dialog, then
 * reports value 0 to the page through the bridge's onCallBack handler.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

public class AlertCancelListener implements View.OnClickListener {

    public final WebHelper helper;
    public final EffectDialog dialog;

    public AlertCancelListener(WebHelper webHelper, EffectDialog dismissableDialog) {
        this.helper = webHelper;
        this.dialog = dismissableDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.dismiss();
        WebViewJavascriptBridge bridge = this.helper.bridge;
        // The bridge is read at click time. With no bridge attached, the dialog still closes and
        // only the page callback is skipped.
        if (bridge != null) {
            bridge.callHandler("onCallBack", "{\"method\":\"alert\",\"result\":{\"value\":0}}");
        }
    }
}
