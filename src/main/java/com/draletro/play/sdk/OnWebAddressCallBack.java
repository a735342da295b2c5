/*
 * Callback that is handed a single address string.
 */
package com.draletro.play.sdk;

public interface OnWebAddressCallBack {

    void onResult(String address);
}
