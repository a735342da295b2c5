/*
 * Lets a page turn its BaseWebView's close prompt on or off, with a title, and then replies code
 * 0.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.SetPageClosePromptMsg;
import com.netease.epay.sdk.base.view.BaseWebView;

import org.json.JSONObject;

public class SetPageClosePromptHandler extends FinanceHandler<SetPageClosePromptMsg> {
    @Override
    protected SetPageClosePromptMsg buildMsgFromJson(JSONObject jsonObject) {
        return new SetPageClosePromptMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, SetPageClosePromptMsg msg, JsCallback jsCallback) {
        // Only a status of exactly 1 enables the prompt, and any other value disables it. Other
        // WebView types are left untouched, yet the page still gets code 0.
        if(webView instanceof BaseWebView){
            ((BaseWebView) webView).setPageClosePrompt(msg.status == 1, msg.title);
        }
       jsCallback.confirm(createRep(0, null));
    }
}
