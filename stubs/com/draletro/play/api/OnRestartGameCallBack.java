// Stand-in for the downloaded cloud-play plugin: its player API type, found through the loader's class loader.
package com.draletro.play.api;

public interface OnRestartGameCallBack {
    void onSuccess();

    void onFailed(String msg);
}
