package com.privilin.hmcp.cloud.video.strategy;

import java.util.Arrays;

/**
 * A row of intervals in milliseconds, handed out one per try; -1 once they are used up.
 */
public class IntervalStrategy {

    private final Long[] mIntervals;
    private int mIndex;

    protected IntervalStrategy(Long[] intervals) {
        mIntervals = intervals == null ? new Long[0] : intervals;
    }

    public synchronized long getInterval() {
        if (mIndex >= mIntervals.length) {
            return -1;
        }
        Long interval = mIntervals[mIndex++];
        return interval == null ? 0 : interval;
    }

    /** True while an interval is left. */
    public synchronized boolean isValid() {
        return mIndex < mIntervals.length;
    }

    @Override
    public synchronized String toString() {
        return getClass().getSimpleName() + "{used=" + mIndex + ", intervals=" + Arrays.toString(mIntervals) + "}";
    }
}
