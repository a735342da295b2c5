/*
 * Restart callback: onSuccess with no data, or onFailed with a message.
 */
package com.draletro.play.sdk;

public interface OnRestartGameCallBack {

    void onSuccess();

    void onFailed(String msg);
}
