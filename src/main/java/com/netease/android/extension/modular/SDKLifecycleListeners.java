/*
 * Groups three listener types for SDK lifecycle outcomes: start success, start failure with a
 * message and an exception, and shutdown success, each given the SDKLaunchMode.
 */
package com.netease.android.extension.modular;

public class SDKLifecycleListeners {

    public interface OnSDKStartSuccessListener {
        void onSuccess(SDKLaunchMode launchMode);
    }

    public interface OnSDKStartFailListener {
        void onFail(SDKLaunchMode launchMode, String errorMessage, Exception e);
    }

    public interface OnSDKShutdownSuccessListener {
        void onSuccess(SDKLaunchMode launchMode);
    }
}
