/*
 * Returns a screenshot to a web page as Base64. The file path comes from an extra on the hosting
 * activity's intent. The image is then decoded scaled down, compressed and encoded on a background
 * thread, and the reply is posted back to the UI thread. When the context is not an activity or no
 * path is set, the page gets an immediate code-0 reply with no result.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import app.diagnostics.BitmapUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.hybrid.msg.SetClipboardMsg;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScreenshotHandler extends FinanceHandler<BaseMsg> {

    /**
     * Reset on each request and read later by the background task, so it carries the path from
     * handleRequest into that task.
     */
    private String picFilePath;

    /**
     * Passed as both the width and the height bound when the file is decoded scaled down.
     */
    private static final int LIMIT_SIZE = 960;

    /**
     * Size target handed to compressToSize before the image is encoded.
     */
    private static final int LIMIT_KB = 100;

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject jsonObject) {
        return new SetClipboardMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, final JsCallback jsCallback) {
        final FinanceRep financeRep = createRep(0, null);

        picFilePath = null;

        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                picFilePath = intent.getStringExtra("epay_screenshot_file_path");
            }
        }
        if (picFilePath != null) {
            BackgroundDispatcher.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // scale down, compress to the size limit, then encode as Base64
                    String base64 = BitmapUtil.toBase64(BitmapUtil.compressToSize(
                            BitmapUtil.decodeFileScaled(picFilePath, LIMIT_SIZE, LIMIT_SIZE), LIMIT_KB));
                    JSONObject result = new JSONObject();
                    try {
                        result.put("imageBase64", base64);
                    } catch (JSONException e) {
                        // If the put fails, the reply still goes out, with an empty result object.
                        ExceptionUtil.handleException(e, "EP0116");
                    }
                    financeRep.result = result;
                    // The page is answered on the UI thread, not on the background thread that did
                    // the image work.
                    UIDispatcher.runOnUiThread(null, new Runnable() {

                        @Override
                        public void run() {
                            jsCallback.confirm(financeRep);
                        }
                    });
                }
            });
        } else {
            jsCallback.confirm(financeRep);
        }
    }
}
