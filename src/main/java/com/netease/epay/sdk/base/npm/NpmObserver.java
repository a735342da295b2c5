package com.netease.epay.sdk.base.npm;

import java.util.List;

/**
 * Wants the network timings of the requests whose URL holds one of focusUrls ("*" all).
 */
public interface NpmObserver {
    List<String> focusUrls();

    void onNpmInfo(NpmInfo info);
}
