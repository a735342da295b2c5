package com.privilin.hmcp.cloud.video.strategy;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;

/**
 * Waits between the tries of one file's download.
 */
public class DownloadRetryStrategy extends IntervalStrategy {

    public DownloadRetryStrategy(DownloadConfig config) {
        super(config.downloadRetryStrategy);
    }
}
