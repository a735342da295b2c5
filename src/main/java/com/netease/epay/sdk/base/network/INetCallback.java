package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

/**
 * Receives the answer of a HttpClient request on the main thread.
 */
public interface INetCallback<T> {
    /** Before success or failure, whatever the answer. */
    void onResponseArrived();

    /** The body as text; a non-null return is the result, null leaves parsing to HttpClient. */
    T onBodyJson(String body);

    void success(FragmentActivity activity, T result);

    /** Handles a failure itself when it returns true; else onUnhandledFail follows. */
    boolean parseFailureBySelf(NewBaseResponse response);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);
}
