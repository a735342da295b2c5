/*
 * Keeps a fixed-size sliding window of round-trip times and derives statistics from it. The
 * sorting methods work on copies, so the window keeps arrival order, and every public method
 * synchronizes on the instance.
 */
package com.telderex.utils;

import java.util.Arrays;

public class RTTWnd {
    private int[] mItems;
    private int mLimitSize;
    private int mRealSize;

    public RTTWnd(int size) {
        mLimitSize = size;
        mItems = new int[size];
    }

    private static float getAvg(int items[], int start, int end) {
        int sum = 0;

        for (int i = start; i < end; ++i) {
            sum += items[i];
        }

        return ((float) sum) / (end - start);
    }

    public synchronized void add(int rtt) {
        if (mRealSize < mLimitSize) {
            mRealSize++;
        } else {
            // Once full, values shift left by one, dropping the oldest; with size 3, adding 5, 6,
            // 7, 8 leaves [6, 7, 8].
            System.arraycopy(mItems, 1, mItems, 0, mLimitSize - 1);
        }

        mItems[mRealSize - 1] = rtt;
    }

    public synchronized float[] estimateParam() {
        if (mRealSize != mLimitSize) {
            return new float[]{0, 0};
        }

        int[] avgItems = Arrays.copyOf(mItems, mRealSize);
        // For size 10, v is 7: k averages sorted entries 1 to 6, skipping the smallest, and r
        // averages the window in arrival order at index 7 only.
        int v = (int) ((float) avgItems.length * 0.6f + 1);
        Arrays.sort(avgItems);

        float k = getAvg(avgItems, 1, v);
        float r = getAvg(mItems, v, mRealSize - 2);
        return new float[]{r, k};
    }


    public synchronized float getAvg20() {
        if (mRealSize == 0) {
            return 0;
        }

        int[] avgItems = Arrays.copyOf(mItems, mRealSize);
        Arrays.sort(avgItems);
        // For 10 entries start is 2 and end is 8, so the middle six sorted values are averaged;
        // with one entry both are 0 and that value is returned.
        int start = (int) ((float) avgItems.length * 0.2f);
        int end = (int) ((float) avgItems.length * 0.8f);

        float r = avgItems[start];

        int sum = 0;
        for (int i = start; i < end; ++i) {
            sum += avgItems[i];
        }

        if (sum > 0) {
            return ((float) sum) / (end - start);
        }

        return r;
    }

    public synchronized int getMaxValue() {

        if (mRealSize == 0) {
            return 0;
        } else {
            int r = mItems[0];

            for (int i = 1; i < mItems.length; ++i) {
                r = Math.max(mItems[i], r);
            }
            return r;
        }
    }

    public synchronized int getOverValueCount(float rttAvg, float rr, float min) {

        int count = 0;
        // Counts back from the newest entry and stops at the first one below twice rttAvg, giving
        // the length of the latest run of high values.
        for (int i = mRealSize - 1; i >= 0; --i) {

            if (mItems[i] >= rttAvg * 2) {
                count++;
            } else {
                break;
            }
        }

        return count;
    }

    @Override
    public String toString() {
        return "RTTWnd{" +
                "mItems=" + Arrays.toString(mItems) +
                ", mLimitSize=" + mLimitSize +
                ", mRealSize=" + mRealSize +
                '}';
    }
}
