/*
 * Plain holder for a cutout flag and four safe-area insets; the constructor sets no cutout and -1
 * insets.
 */
package com.netease.dtws0mobilecfs;

class CutOutInfo {
    public boolean mIsCutOut;
    public int mSafeAreaLeft;
    public int mSafeAreaRight;
    public int mSafeAreaTop;
    public int mSafeAreaBottom;

    public CutOutInfo() {
        mIsCutOut       = false;
        mSafeAreaLeft   = -1;
        mSafeAreaRight  = -1;
        mSafeAreaTop    = -1;
        mSafeAreaBottom = -1;
    }
}
