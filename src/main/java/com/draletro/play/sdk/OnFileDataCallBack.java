/*
 * Callback with three outcomes: a downloaded InputStream, a failure message, or a success URL.
 */
package com.draletro.play.sdk;

import java.io.InputStream;

public interface OnFileDataCallBack {

    void onDownloadResult(InputStream inputStream);

    void onFailed(String error);

    void onSuccess(String url);
}
