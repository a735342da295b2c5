// Stand-in for the downloaded cloud-play plugin: its player API type, found through the loader's class loader.
package com.draletro.play.api;

import java.io.InputStream;

public interface OnFileDataCallBack {
    void onDownloadResult(InputStream inputStream);

    void onFailed(String error);

    void onSuccess(String url);
}
