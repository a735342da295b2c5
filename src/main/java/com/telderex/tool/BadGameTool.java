/*
 * Judges whether play is stuttering by counting frame-rate samples that fall below a fraction of
 * the target rate. update adds to a shared atomic counter, isBadGame compares that count divided
 * by 20 with a second fraction, and clear resets the count between sessions.
 */
package com.telderex.tool;

import com.ralmevex.common.utils.LogUtil;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class BadGameTool {
    private static final String TAG = "YIKE.BadGameTool";
    private final AtomicInteger mLowFrameRateTotal = new AtomicInteger();  //低于帧率阈值的总次数
    private final float mLowFrameThreshold;  //低于阈值
    private final float mBadGameThreshold;  //卡顿阈值
    private Timer mTimer;


    public BadGameTool(int low, int bad){
        // Whole-number percentages are used, so 75 becomes 0.75, and 0 falls back to 0.6.
        mLowFrameThreshold = low == 0 ? 0.6f : low/100.0f;
        mBadGameThreshold = bad == 0 ? 0.6f : bad/100.0f;
    }

    public void clear(){
        mLowFrameRateTotal.set(0);
        LogUtil.d(TAG, "clear");
    }

    public boolean isBadGame(){
        // At the 0.6 default, 13 low samples give 0.65 and count as bad, while 12 give exactly
        // 0.6, which does not.
        boolean isBad = mLowFrameRateTotal.get() / 20.0f > mBadGameThreshold;
        LogUtil.d(TAG, "lowfps=" + mLowFrameRateTotal.get() + " threshold=" + mBadGameThreshold + " isBadGame() " + isBad);
        return isBad;
    }

    public void update(int cfps, int tfps){
        LogUtil.d(TAG, "cfps=" + cfps + " tfps=" + tfps + " low=" + mLowFrameThreshold);
        if (cfps * 1.0f / tfps < mLowFrameThreshold) {
            LogUtil.d(TAG, "Low Frame Rate");
            mLowFrameRateTotal.incrementAndGet();
        } else {
            LogUtil.d(TAG, "Normal Frame Rate");
        }
    }

}
