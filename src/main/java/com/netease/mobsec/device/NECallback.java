package com.netease.mobsec.device;

import com.netease.mobsec.xs.network.Result;

/** Hears a token request's outcome on the main thread. */
public interface NECallback {
    void onResult(Result result);
}
