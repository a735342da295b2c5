/*
 * Single-method listener given a success flag and a message string.
 */
package com.draletro.play.sdk;

public interface IUploadListener {

    void onUploadResult(boolean success, String msg);
}
