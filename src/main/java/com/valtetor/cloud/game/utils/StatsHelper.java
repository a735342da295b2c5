package com.valtetor.cloud.game.utils;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.widgets.HmcpVideoView;

/**
 * Reads the stream statistics (fps, bitrate, packet loss) of the video view for the stats overlay.
 */
public final class StatsHelper {

    private static final StatsHelper INSTANCE = new StatsHelper();
    private VideoDelayInfo last;

    public static StatsHelper getInstance() {
        return INSTANCE;
    }

    public static VideoDelayInfo getDelayInfo(HmcpVideoView videoView) {
        if (videoView == null) {
            return null;
        }
        VideoDelayInfo info = videoView.getClockDiffVideoLatencyInfo();
        INSTANCE.last = info;
        return info;
    }

    public void release() {
        last = null;
    }
}
