/*
 * Holds the RTT-based speed settings for ThirdDownloader. It collects reported RTT samples into a
 * 10-entry window and a 100-entry window and forwards each new sample as message 500 to a handler
 * on its own thread, which com.telderex.speed.ThirdSpeedAdjuster handles with this instance.
 * startAdjustSpeed either applies a fixed speed once or loads the adaptive parameters and creates
 * the handler thread, and release() quits that thread.
 */
package com.telderex.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.entity.DownloadStrategy;
import com.telderex.utils.RTTWnd;
import com.telderex.utils.StatWnd;

public class ThirdSpeedAdjuster {
    public ThirdDownloader thirdDownloader;
    public RTTWnd shortRtt;
    public RTTWnd longRtt;
    /**
     * Stays -1 until the adaptive branch of startAdjustSpeed sets it from the long window; while
     * it is -1, samples also go into longRtt, so that window gathers a baseline only before
     * adjusting starts.
     */
    public volatile float averageRtt = -1;
    public int mode = 1;
    public int threshold = 800;
    public float p1Value = 0.8f;
    public float factor1 = 1.6f;
    public float factor2 = 2.0f;

    public float factor3 = 3.0f;

    public int initSpeed = 3000;
    public int minSpeed = 3000;
    // 当前下载速率
    public volatile int currentSpeed = 3000;
    public Handler adjustHandler;
    public boolean  running = true;
    public int lastTotalRtt;
    public long startTimeMs;

    public interface SpeedListener
    {
    }

    /**
     *
     * @param thirdDownloader  下载器
     *  @param speedListener 速度监听（未使用）
     */
    public ThirdSpeedAdjuster(ThirdDownloader thirdDownloader , SpeedListener speedListener)
    {
        this.thirdDownloader = thirdDownloader;
        // 创建60秒统计窗口（结果未保存）
        new StatWnd<>(60000);
        this.shortRtt = new RTTWnd(10);
        this.longRtt = new RTTWnd(100);
    }
    public void reportRtcRtt(int nowRTT , int totalRTT)
    {
        LogUtil.d("ThirdSpeedAdjuster" , "reportRtcRtt: nowRTT = " + nowRTT + ", totalRTT = " + totalRTT);
        // totalRTT serves as a change marker: a report with the same value as the last one is
        // dropped as a duplicate.
        if(totalRTT != lastTotalRtt)
        {
            shortRtt.add(nowRTT);
            if(averageRtt == -1){
                longRtt.add(nowRTT);
            }
            lastTotalRtt = totalRTT;
            // With no handler, before adjusting or after release, samples still fill the windows
            // but no message is sent.
            if(adjustHandler != null )
            {
                Message msg = Message.obtain();
                msg.what = 500;
                msg.arg1 = nowRTT;
                msg.arg2 = totalRTT;
                adjustHandler.sendMessage(msg);
            }
        }
    }

    public void release()
    {
        running = false;
        if(null != adjustHandler)
        {
            // Quitting the looper ends the handler thread, and since the field is set to null, a
            // later startAdjustSpeed creates a new thread.
            adjustHandler.getLooper().quit();
            adjustHandler = null;
        }
    }
    public void startAdjustSpeed(DownloadStrategy.Strategy strategy)
    {
        LogUtil.d("ThirdSpeedAdjuster" , "startAdjustSpeed");

        startTimeMs = System.currentTimeMillis();
        if(strategy != null)
        {
            running  = true;
            LogUtil.d("ThirdSpeedAdjuster" , "download strategy: "  + strategy.toString());
            // A nonzero fixed speed wins and is sent once divided by 8 (3000 becomes 375), with no
            // handler thread. If both the speed and C1 are zero, nothing changes.
            if(strategy.getSpeed() != 0)
            {
                thirdDownloader.setSpeed(strategy.getSpeed()/8);
            }
            else if(strategy.getC1() != 0)
            {
                threshold = strategy.getC1();
                p1Value = (float) strategy.getP1();
                factor1 = (float) strategy.getFactor1();
                factor2 = (float) strategy.getFactor2();
                // factor3 is replaced only when its magnitude is above 0.1; otherwise the earlier
                // value is kept (3.0 at first).
                if(Math.abs((float) strategy.getFactor3()) > 0.1f)
                    factor3 = (float) strategy.getFactor3();
                initSpeed = strategy.getInitSpeed();
                minSpeed = strategy.getMinSpeed();

                thirdDownloader.setSpeed(initSpeed/8);

                averageRtt = longRtt.getAvg20();

                // The handler thread is created once, and repeated calls reuse it.
                if(adjustHandler == null) {
                    HandlerThread thread = new HandlerThread("adjust");
                    thread.start();
                    // 调速消息在独立线程中处理
                    adjustHandler = new Handler(thread.getLooper(), new com.telderex.speed.ThirdSpeedAdjuster(this));
                }
            }
        }
    }

}
