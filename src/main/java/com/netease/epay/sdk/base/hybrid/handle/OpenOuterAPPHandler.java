/*
 * Opens an external app or link for a web page. The open URL is used when the named package is
 * installed and a URL is given; otherwise the backup URL is used, or nothing. The chosen URI is
 * started as a VIEW intent. The page always gets a code-0 reply, whether or not anything was
 * opened.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OpenOuterAPPMsg;
import com.netease.epay.sdk.base.util.AppUtils;

import org.json.JSONObject;

public class OpenOuterAPPHandler extends FinanceHandler<OpenOuterAPPMsg> {
    @Override
    protected OpenOuterAPPMsg buildMsgFromJson(JSONObject jsonObject) {
        return new OpenOuterAPPMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, OpenOuterAPPMsg msg, JsCallback jsCallback) {
        String uri;
        if (!AppUtils.isPackageInstalled(msg.packageName, context) || TextUtils.isEmpty(msg.openURL)) {
            if (!TextUtils.isEmpty(msg.backupURL)) {
                uri = msg.backupURL;
            } else {
                uri = null;
            }
        } else {
            // Inside the epay app, an open URL starting with epay163 first triggers the SDK exit
            // call, and the link is opened afterwards.
            if (AppUtils.isEpayApp(context)) {
                if (msg.openURL.startsWith("epay163")) {
                    BaseData.callExit("FC0000", "用户手动退出该业务");
                }
            }
            uri = msg.openURL;
        }

        if (uri != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            // Starting only when some activity resolves the intent avoids an
            // ActivityNotFoundException when nothing can handle the URI.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
        jsCallback.confirm(createRep(0, null));
    }
}
