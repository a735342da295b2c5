/*
 * Runs at most one SpeedTester at a time. Calling start while a test runs stops the running tester
 * and parks a new one; when the running tester reports onDone, it is destroyed and the parked
 * tester starts with the most recent item and listener.
 */
package com.netease.cc.newlive.speedTest;

import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.LogUtil;

/**
 * 同一时间只运行一个测速，新的测速等上一次测速结束后再开始
 */
public class SpeedTestController implements SpeedTester.SpeedTestCallback {
    private final String TAG = "[STM]";

    private LiveItem item;
    private LiveEventListener eventListener;
    private SpeedTester currentTester;
    private SpeedTester pendingTester;

    public SpeedTestController() {
    }

    public void start(LiveItem item, LiveEventListener el) {
        this.item = item;
        this.eventListener = el;

        // Only the latest request is kept: an older parked tester is destroyed before being
        // replaced.
        if (currentTester != null) {
            if (pendingTester != null)
                pendingTester.destroy();

            pendingTester = new SpeedTester(this);
            currentTester.stop();
        } else {
            currentTester = new SpeedTester(this);
            currentTester.start(this.item, eventListener);
        }
    }

    public void stop() {
        // Dropping the parked tester makes the next onDone end the chain instead of starting
        // another test.
        pendingTester = null;
        if (currentTester != null)
            currentTester.stop();
    }

    @Override
    public void onDone(int id) {
        LogUtil.LOGF(TAG, "speed test done " + id);

        // Assumes a current tester exists, which holds because only testers created by this
        // controller call back.
        currentTester.destroy();
        if (pendingTester != null) {
            currentTester = pendingTester;
            pendingTester = null;
            currentTester.start(item, eventListener);
        } else {
            currentTester = null;
        }
    }
}
