/*
 * Single-method callback receiving an outcome flag, an event type number, a quit reason and extra
 * text.
 */
package com.netease.mpay.aas.origin;

public interface OnUploadResult {
    void onResult(boolean normal, int eventType, int quitReason, String extra);
}
