package com.privilin.hmcp.cloud.video.strategy;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;

/**
 * Waits between the tries of a keep-alive request.
 */
public class KeepAliveRetryStrategy extends IntervalStrategy {

    public KeepAliveRetryStrategy(DownloadConfig config) {
        super(config.keepAliveRetryStrategy);
    }
}
