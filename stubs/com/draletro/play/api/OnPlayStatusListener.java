// Stand-in for the downloaded cloud-play plugin: its player API type, found through the loader's class loader.
package com.draletro.play.api;

public interface OnPlayStatusListener {
    void onStatus(int statusCode, int param0, int param1, int param2, String param3);
}
