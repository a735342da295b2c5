/*
 * Tracks one launch of the kit: the launch stage, the cloud game start time, the latest stream
 * bitrate, round-trip time and loss, and download progress. It also keeps a launch count that is
 * stored in SPUtils and mirrored to YiKeProperties.
 */
package com.telderex.micro.base;

import com.ralmevex.common.utils.SPUtils;
import com.telderex.sdk.YiKeProperties;

public class MicroKitData {

    private static final int STAGE_ACTIVITY_START = 1;
    private static final int STAGE_CLOUD_GAME_START = 2;

    MicroKitData() {
    }

    private int mLaunchStage;
    /**
     * -1 means the count has not yet been read from storage; ensureLaunchCount loads the saved
     * value on first use.
     */
    private int mLaunchCount = -1;
    private long mCloudGameStartMs;

    public void onLaunchActivityStart() {
        mLaunchStage = STAGE_ACTIVITY_START;
        mCloudGameStartMs = 0;
        mRTKbps = 0;
        mRTRTT = 0;
        mRTLoss = 0;
        // Example: a stored launch_count of 4 becomes 5, which is saved back and published as
        // micro_launch_count; with nothing stored, the count starts from 0 and becomes 1.
        increaseLaunchCount();
    }

    private void increaseLaunchCount() {
        ensureLaunchCount();
        ++mLaunchCount;
        SPUtils.getInstance().put("launch_count", mLaunchCount);
        YiKeProperties.putInt("micro_launch_count", mLaunchCount);
    }

    private void ensureLaunchCount() {
        if (mLaunchCount == -1) {
            mLaunchCount = SPUtils.getInstance().getInt("launch_count", 0);
        }
    }

    public void onCloudGameStart() {
        mLaunchStage = STAGE_CLOUD_GAME_START;
        mCloudGameStartMs = System.currentTimeMillis();
    }

    public long getCloudGameStartMs() {
        // Returns 0 until onCloudGameStart has run after the latest onLaunchActivityStart, which
        // resets both the stage and the time.
        if (mLaunchStage == STAGE_CLOUD_GAME_START) {
            return mCloudGameStartMs;
        }
        return 0;
    }


    private int mRTKbps;
    private int mRTRTT;
    private int mRTLoss;

    public void updateRTParams(int kbps, int rttMs, int loss) {
        mRTKbps = kbps;
        mRTRTT = rttMs;
        mRTLoss = loss;
    }

    public int getRTKbps() {
        return mRTKbps;
    }


    public int getRTRTT() {
        return mRTRTT;
    }

    public int getRTLoss() {
        return mRTLoss;
    }

    private int mDownloadProgress;

    public void updateDownloadProgress(int currentProgress) {
        mDownloadProgress=currentProgress;
    }

    public int getDownloadProgress(){
        return mDownloadProgress;
    }

}
