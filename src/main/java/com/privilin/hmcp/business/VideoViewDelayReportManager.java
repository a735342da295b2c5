package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.VideoDelayInfo;

/**
 * Keeps the stream's latest figures for the app's delay report.
 */
public class VideoViewDelayReportManager {

    private volatile VideoDelayInfo mReportDelayInfo;

    public void sendDelayInfo(VideoDelayInfo info) {
        mReportDelayInfo = info;
    }

    public VideoDelayInfo getReportDelayInfo() {
        return mReportDelayInfo;
    }
}
