package com.netease.mobile.link.net.core;

/** Told the answer of one request, on the main thread. */
public interface Callback2<T> {
    void onResult(Result2<T> result);
}
