/*
 * Drives a simulated loading percentage. start() runs a Timer that ticks every 100 ms and derives
 * the percent from elapsed time against a 10-second expectation. enter() switches it to a closing
 * phase that climbs to 100 and then reports completion. Updates and the finish call are posted to
 * the main-thread executor before reaching the PercentListener. The timer thread and the thread
 * calling enter() share mPercent, mEnterMs and mEnterPercent. Only stop() cancels the timer, which
 * keeps ticking after onFinished.
 */
package com.ralmevex.common.utils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingPercentUtil {
    private static final String TAG = "LoadingPercent";

    private static final int EXPECT_TIME = 10;

    private long mStartMs;
    /**
     * Zero means enter() has not been called in this run, and the timer tests it to choose its
     * phase.
     */
    private volatile long mEnterMs;
    private Timer mTimer;
    private int mPercent;
    private int mTimes;
    private PercentListener mListener;
    private boolean mIsStarted;
    private boolean mIsFinish;
    private boolean mEnterBefore;
    private volatile int mEnterPercent;
    /**
     * Bumped on each start so that a delayed finish queued by an earlier run's enter() is ignored.
     */
    private int mRunId;

    public void setPercentListener(PercentListener listener){
        mListener = listener;
    }

    public void start(){
        if(mIsStarted){
            return;
        }
        mIsStarted = true;
        mRunId++;
        mIsFinish = false;
        mEnterBefore = false;
        mEnterMs = 0;
        mEnterPercent = 0;
        mPercent = mTimes = 0;
        mStartMs = System.currentTimeMillis();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mEnterMs == 0){
                    long curTime = System.currentTimeMillis();
                    // Example: 5,000 ms elapsed gives 5000*100/10/1000 = 50; the cap at 99 leaves
                    // 100 to the enter phase.
                    mPercent = (int) ((curTime - mStartMs)*100/EXPECT_TIME/1000);
                    mPercent = Math.min(mPercent, 99);
                    // updateText is true on ticks 3, 6, 9 and so on, never on tick 0.
                    postPercentUpdate(mPercent, (mTimes != 0 && (mTimes % 3 == 0)));
                }else{
                    if(mEnterBefore) {
                        long curTime = System.currentTimeMillis();
                        // The step is fixed by the percent at entry: entering at 40 adds 40/5+1 =
                        // 13 per tick, giving 53, 66, 79, 92, then 100 after the cap.
                        mPercent += (100 - mEnterPercent) / 5 + 1;
                        mPercent = Math.min(100, mPercent);
                        if ((curTime - mEnterMs) < 1000) {
                            postPercentUpdate(mPercent, (mTimes != 0 && (mTimes % 3 == 0)));
                        }else{
                            // Finish requests from later ticks are dropped by the mIsFinish check.
                            postFinished();
                        }
                    }else {
                        // Entered after the expected time: report 100 for 300 ms, then finish.
                        if ((System.currentTimeMillis() - mEnterMs) < 300L) {
                            postPercentUpdate(100, (mTimes != 0 && (mTimes % 3 == 0)));
                        } else {
                            postFinished();
                        }
                    }
                }
                mTimes++;
            }
        }, 0, 100);
    }

    public void enter(){
        long enterMs = System.currentTimeMillis();
        mEnterBefore = (enterMs - mStartMs) < (EXPECT_TIME * 1000);
        mEnterPercent = mPercent;
        // Written last because the timer reads this volatile field first; once it sees a non-zero
        // value, the two writes above are visible to it.
        mEnterMs = enterMs;
        final int runId = mRunId;
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // A stop() followed by a new start() changes mRunId, so this finish from the old
                // run does nothing.
                if (runId == mRunId) {
                    postFinished();
                }
            }
        }, 1500);
    }

    public void stop(){
        mIsStarted = false;
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void postPercentUpdate(final int percent, final boolean updateText){
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if(mListener != null){
                    mListener.onPercentUpdate(percent, updateText);
                }
            }
        });
    }

    private void postFinished(){
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if(!mIsFinish) {
                    mIsFinish = true;
                    if (mListener != null) {
                        mListener.onFinished();
                    }
                }
            }
        });
    }

    public interface PercentListener{
        void onPercentUpdate(int percent, boolean updateText);
        void onFinished();
    }
}
