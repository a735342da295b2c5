/*
 * Connects a WebView's page to its hosting activity: it passes received titles to an optional
 * listener and answers HTML file inputs by letting the user pick an album image or take a photo.
 * onShowFileChooser stores the page's callback and starts an activity for result with request code
 * 1 or 2. The activity must then pass the chosen Uri to callValueCallback, which answers whichever
 * stored callback is set and clears it so each is answered once. The camera file's path is kept in
 * a public field between those two steps.
 */
package com.netease.glfacedetect.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.utils.FileUtil;

import java.io.File;

public class GLWebChromeClient extends WebChromeClient {

    private Activity mContext;
    private WebViewCallback mWebViewCallback;

    public ValueCallback<Uri> mValueCallbackBelowL;
    /**
     * Pending page callback from onShowFileChooser; a newer request overwrites one that was never
     * answered.
     */
    public ValueCallback<Uri[]> mValueCallbackAboveL;
    /**
     * Absolute path of the file the camera is asked to write, set just before request code 2 is
     * started.
     */
    public String mCurrentPhotoPath; //TODO mCurrentPhotoPath需要存储吗？

    public GLWebChromeClient(Activity context) {
        mContext = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title reaches a listener only after setWebViewCallback has supplied one.
        if (null != mWebViewCallback) {
            mWebViewCallback.onReceivedTitle(view, title);
        }
    }

    /**
     * Asks whether the page's file comes from the album (request code 1) or the camera (2); the
     * activity's result answers the page through callValueCallback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // When the activity is gone or finishing, no dialog can be shown, so the request is
        // declined without storing the callback.
        if (!isValid()) {
            return false;
        }
        mValueCallbackAboveL = filePathCallback;
        String[] ways = {mContext.getString(R.string.gl_facedetect_main_normal_web_activity_album),
                mContext.getString(R.string.gl_facedetect_main_normal_web_activity_camera)};
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gl_facedetect_main_normal_web_activity_please_choose_way_to_upload_pictures_)
                .setItems(ways, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into ways: 0 is the album, any other index the
                        // camera.
                        if (which == 0) {
                            Intent pick = new Intent(Intent.ACTION_PICK);
                            pick.setType("image/*");
                            mContext.startActivityForResult(pick, 1);
                        } else {
                            // The millisecond timestamp keeps successive photo names distinct.
                            File photo = new File(FileUtil.getVideoDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                            mCurrentPhotoPath = photo.getAbsolutePath();
                            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file is shared through a FileProvider whose authority is the
                            // package name plus a fixed suffix, so a provider with that exact
                            // authority must exist; the write grant lets the camera app fill the
                            // file.
                            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext,
                                    mContext.getPackageName() + ".glfacedetect.fileprovider", photo));
                            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            mContext.startActivityForResult(capture, 2);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling answers the page at once with the empty value, so the input
                        // is not left waiting for an answer.
                        callValueCallback(null);
                    }
                })
                .show();
        return true;
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        mWebViewCallback = webViewCallback;
    }

    public void callValueCallback(Uri data) {

        if (data == null) {
            // A null result becomes an empty Uri, which the second branch below turns back into
            // null.
            data = Uri.parse("");
        }

        if (mValueCallbackBelowL != null) {
            //回调，回调null会清空上传的图片，回调""不会清空，相当于取消操作
            mValueCallbackBelowL.onReceiveValue(data);
            mValueCallbackBelowL = null;
        }

        if (mValueCallbackAboveL != null) {
            // Wraps the value in a one-element array; on a cancel the value is null, so the page
            // sees no selection.
            mValueCallbackAboveL.onReceiveValue(Uri.EMPTY.equals(data) ? null : new Uri[]{data});
            mValueCallbackAboveL = null;
        }
    }

    private boolean isValid() {
        boolean isValid = mContext != null && !mContext.isFinishing();

        // isDestroyed only exists from API 17, so older devices rely on the finishing check alone.
        if (isValid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isValid = !mContext.isDestroyed();
        }

        return isValid;
    }
}
