/*
 * Handles a web page's request to pay through a bank app. It checks that the message has a bank id
 * and that BankAppLauncher can launch the app, then loads the schema and token and opens the app
 * with that token. The page's JsCallback is answered with a code from FinanceRep.createRep: 3 when
 * the id is missing, 7 when the app is unavailable or loading fails, and 0 after launch.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.train.IReceiver;

import org.json.JSONObject;

public class CcbPayHandler extends FinanceHandler<AvailableBankMsg> {

    @Override
    protected void handleRequest(WebView webView, Context context, AvailableBankMsg msg, final JsCallback callback) {

        // The cast requires the hybrid page to run inside a FragmentActivity, which
        // BankSchemaLoader needs for its request.
        final FragmentActivity host = (FragmentActivity) context;

        if (msg == null || TextUtils.isEmpty(msg.appBankId)) {
            callback.confirm(FinanceRep.createRep(3, command));
        } else {

            // If the app cannot be launched, no schema request is made and the page gets code 7 at
            // once.
            if (BankAppLauncher.isAvailable(host)) {
                new BankSchemaLoader().loadSchema(host, msg.appBankId, new PayResultCallback() {
                    @Override
                    public void success(String s) {
                        String pkg = context.getPackageName();
                        // Package and class of the result screen, passed to BankAppLauncher.launch
                        // together with the token s.
                        String cls = "com.netease.epay.sdk.pay.ui.CCBPayResultActivity";
                        BankAppLauncher.launch(host, pkg, cls, "pay", s);
                        callback.confirm(FinanceRep.createRep(0, CcbPayHandler.this.command));
                    }

                    @Override
                    public boolean fall(NewBaseResponse newBaseResponse, OtherCase otherCase) {
                        // Any failure from schema or token loading reaches this method, which
                        // reports its own code before answering the page.
                        ExceptionUtil.uploadSentry("EP1912_P");
                        callback.confirm(FinanceRep.createRep(7, CcbPayHandler.this.command));
                        return true;
                    }
                });

            } else {
                callback.confirm(FinanceRep.createRep(7, command));
            }
        }
    }

    @Override
    protected AvailableBankMsg buildMsgFromJson(JSONObject jsonObject) {
        return new AvailableBankMsg(jsonObject);
    }
}
