/*
 * Click handler for the confirm button of a JavaScript alert dialog. It closes the dialog, then
 * sends value 1 through the bridge's onCallBack handler, the counterpart of the cancel listener's
 * 0.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

public class AlertConfirmListener implements View.OnClickListener {

    public final WebHelper helper;
    public final EffectDialog dialog;

    public AlertConfirmListener(WebHelper webHelper, EffectDialog dismissableDialog) {
        this.helper = webHelper;
        this.dialog = dismissableDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.dismiss();
        WebViewJavascriptBridge bridge = this.helper.bridge;
        // A null bridge skips only the callback. The dismissal above has already happened.
        if (bridge != null) {
            bridge.callHandler("onCallBack", "{\"method\":\"alert\",\"result\":{\"value\":1}}");
        }
    }
}
