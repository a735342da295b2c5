package com.privilin.hmcp.cloud.video.strategy;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;

/**
 * How long each keep-alive answer from the instance is waited for.
 */
public class KeepAliveWaitStrategy extends IntervalStrategy {

    public KeepAliveWaitStrategy(DownloadConfig config) {
        super(config.keepAliveWaitStrategy);
    }
}
