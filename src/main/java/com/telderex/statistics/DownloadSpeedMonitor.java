/*
 * Samples the downloader's speed once per second and, every minute and once more on release, sends
 * the buffered samples as one "downloading" event. A single Timer thread runs both the one-second
 * sampling task and the one-minute reporting task, while release runs the final report on the
 * network IO executor, so the sample list is locked on itself. Each report takes and clears the
 * current batch and merges runs of equal consecutive samples into index ranges before sending.
 */
package com.telderex.statistics;

import android.os.Bundle;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.interfaces.IDownloader;
import com.telderex.sdk.EventTrack;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSpeedMonitor {
    private static final String TAG = "YIKE.DownloadSpeedMonitor";

    /**
     * When null, no samples are ever added, so report always returns without sending.
     */
    private final IDownloader mDownloader;
    /**
     * Samples in kilobits per second, in sampling order; a value's index in a batch is its
     * position since the last report.
     */
    private final ArrayList<Integer> mSpeeds = new ArrayList<>();

    private Timer mTimer;

    public DownloadSpeedMonitor(IDownloader downloader) {
        mDownloader = downloader;
    }

    private void report() {
        ArrayList<Integer> speeds;
        synchronized (mSpeeds) {
            // An empty batch sends nothing, and this also keeps speeds.get(0) below from failing.
            if (mSpeeds.isEmpty()) {
                return;
            }

            // Copying and clearing under the lock gives each sample to exactly one report and lets
            // the JSON be built without holding the lock against update.
            speeds = new ArrayList<>(mSpeeds);
            mSpeeds.clear();
        }
        try {
            // 连续相同的速度合并为 "起始-结束" 区间
            StringBuilder desc = new StringBuilder();
            JSONObject obj = new JSONObject();
            int start = 0;
            int end = 0;
            int oldValue = speeds.get(0);
            // Trace for [8, 8, 16]: i=1 is equal, so end=1; i=2 differs, so "0-1":8 is written and
            // start=2; after the loop start 2 is not below end 1, so "2":16 is written, giving
            // {"0-1":8,"2":16}.
            for (int i = 1; i < speeds.size(); i++) {
                int newValue = speeds.get(i);

                if (oldValue == newValue) {
                    end = i;
                } else {
                    desc.setLength(0);
                    // end keeps its value from an earlier run, so a run of one sample shows up as
                    // start >= end and gets a single index as its key.
                    if (start < end) {
                        desc.append(start).append("-").append(end);
                    } else {
                        desc.append(start);
                    }
                    obj.put(desc.toString(), oldValue);

                    start = i;
                }

                oldValue = newValue;
            }

            // The loop writes a run only when a different value follows it, so the last run is
            // written here.
            desc.setLength(0);
            if (start < end) {
                desc.append(start).append("-").append(end);
            } else {
                desc.append(start);
            }
            obj.put(desc.toString(), oldValue);

            String json = obj.toString();
            LogUtil.d(TAG, json);

            Bundle properties = new Bundle();
            properties.putString("speed_kbps", json);
            EventTrack.event("downloading", properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void update() {
        if (mDownloader != null) {
            int speed = mDownloader.getRealSpeedKBps();
            synchronized (mSpeeds) {
                // Multiplying kilobytes per second by 8 gives kilobits per second, the unit named
                // by the "speed_kbps" key.
                mSpeeds.add(speed * 8);
            }
        }
    }

    public void release() {
        LogUtil.d(TAG, "release");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Sends the samples left since the last minute report; if none were taken, report sends
        // nothing.
        AppExecutors.networkIO().execute(this::report);
    }

    public void start() {
        LogUtil.d(TAG, "start");

        // The null check stops a second start from creating a second timer; after release, start
        // creates a new one.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    update();
                }
            }, 0, 1000);

            // The first report comes 60 seconds after start, by which time about 60 samples have
            // been taken.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    report();
                }
            }, 60_000, 60_000);
        }
    }

}
