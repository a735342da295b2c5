/*
 * Holds at most one page file request at a time. onShowFileChooser stores the WebView's callback
 * and starts the picker, but only after enableUploadFiles has supplied an activity. The host
 * activity must pass its onActivityResult data to uploadFiles, which answers the stored callback
 * once and then clears it.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Chrome client that can answer a page's file input: once enabled it opens the system file
 * picker, and the picked files come back through uploadFiles with the same request code.
 */
public class AdvancedWebChromeClient extends WebChromeClient {
    private Activity uploadActivity;
    private Integer uploadRequestCode;
    /**
     * The page's callback still waiting for an answer; null when none is pending.
     */
    private ValueCallback<Uri[]> pendingFiles;

    public void enableUploadFiles(Activity activity, Integer requestCode) {
        uploadActivity = activity;
        uploadRequestCode = requestCode;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning false before enableUploadFiles leaves the request to the WebView's default
        // handling, and the callback is not kept.
        if (uploadActivity == null) {
            return false;
        }
        // An earlier unanswered request is resolved with null first, so that page is not left
        // waiting on it.
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            uploadActivity.startActivityForResult(Intent.createChooser(intent,
                    uploadActivity.getString(R.string.netease_mpay_webview_js__select_file_title)),
                    uploadRequestCode == null ? -1 : uploadRequestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.logException(e);
            // With no picker app the callback is dropped and false is returned, so nothing here
            // answers it later.
            pendingFiles = null;
            Toast.makeText(uploadActivity, R.string.netease_mpay_webview_js__failed_to_select_file, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The picker's answer; other request codes, or no pending page input, are ignored.
     */
    public void uploadFiles(int requestCode, Intent data) {
        if (pendingFiles == null || uploadRequestCode == null || requestCode != uploadRequestCode) {
            return;
        }
        Uri[] files = null;
        // Multi-select answers come as ClipData, one URI per item, so three picked files give a
        // three-element array. A single pick comes through getData. Anything else, such as a
        // cancelled picker with no data, gives null, which the page takes as no selection.
        if (data != null && data.getClipData() != null) {
            files = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < files.length; i++) {
                files[i] = data.getClipData().getItemAt(i).getUri();
            }
        } else if (data != null && data.getData() != null) {
            files = new Uri[]{data.getData()};
        }
        pendingFiles.onReceiveValue(files);
        pendingFiles = null;
    }
}
