/*
 * Adaptive limiter that raises or lowers a download cap, kept in kilobits per second, from RTC
 * round-trip times and loss-rate samples. BaseDownloader fills rttWindow before startup and
 * recentRttWindow throughout, then posts each new RTT to adjustHandler. startAdjustSpeed either
 * applies a fixed speed, or loads strategy parameters, fixes baseRtt from the collected samples
 * and starts the adjust thread. Each message steps a three-state machine held in adjustDirection,
 * clamps the cap at minSpeed, passes it to the downloader divided by 8 and publishes a
 * speed-update bundle. release stops the thread and disables adjustment.
 */
package com.telderex.speed;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralmevex.common.utils.BundleUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.entity.DownloadStrategy;
import com.telderex.interfaces.IDownloader;
import com.telderex.mario.MicroListenerManager;
import com.telderex.utils.RTTWnd;
import com.telderex.utils.StatWnd;

/**
 * 码率平滑处理算法：根据RTT与丢包率调整下载限速。
 */
public class DownloadAdjuster {

    public IDownloader downloader;
    /**
     * 当前状态
     * 最后调整的方向 <br/>
     * 0：按步长调低
     * -1：按比例调低
     * 1：调高<p>
     */
    public int adjustDirection;
    /**
     * 记录100个点的RTT
     */
    public RTTWnd rttWindow;
    /**
     * 最近3个点的丢包率，用于判断丢包率趋势。
     */
    public RTTWnd recentRttWindow;
    /**
     * 基础RTT
     */
    public volatile float baseRtt;

    /**
     * Last cumulative RTT total seen by BaseDownloader.reportRtcRtt; it is used only to skip
     * repeated reports.
     */
    public int totalRtt;

    /**
     * 是否启动
     */
    public boolean enabled = true;

    /**
     * 调整消息通道
     */
    public Handler adjustHandler;
    /**
     * 当前限速
     */
    public volatile int currentSpeed;
    /**
     * 每次调整码率幅度
     */
    public int speedStep;
    /**
     * 速度下降比例
     */
    public float decreaseFactor;
    /**
     * Multiples of baseRtt. RTT below middle allows an increase after a cut, RTT at or above high
     * triggers a cut, and RTT at or above ultra forces a proportional cut while rising.
     */
    public float middleRttRatio;
    public float ultraRttRatio;
    public float highRttRatio;
    public int initSpeed;
    public int minSpeed;

    /**
     * Both thresholds are compared with the maximum of recentRttWindow. Reaching lossRateThreshold
     * counts as loss, and reaching lossRateHigh forces a proportional cut while rising.
     */
    public int lossRateThreshold;

    public int lossRateHigh;

    public AdjustListener listener;

    /**
     * Set on every startAdjustSpeed call that is not refused for full or queue download, even when
     * the strategy is null; the takeTime report measures from it.
     */
    public long startTimeMillis;


    public DownloadAdjuster(IDownloader downloader, AdjustListener listener) {
        // A baseRtt of -1 tells BaseDownloader to keep sampling RTTs into rttWindow until
        // startAdjustSpeed replaces it.
        this.baseRtt = -1;
        this.downloader = downloader;
        this.listener = listener;
        new StatWnd<>(60 * 1000);
        rttWindow = new RTTWnd(100);
        recentRttWindow = new RTTWnd(3);

        // 初始化调整参数
        adjustDirection = 1;
        speedStep = 800;
        decreaseFactor = 0.8f;
        highRttRatio = 2.0f;
        middleRttRatio = 1.6f;
        ultraRttRatio = 3.0f;
        lossRateThreshold = 1;
        lossRateHigh = 3;
        initSpeed = 3000;

        minSpeed = 3000;
        // startAdjustSpeed does not reset currentSpeed from initSpeed, so the adaptive loop starts
        // from this 3000; initSpeed only sets the first cap sent to the downloader.
        currentSpeed = 3000;
    }

    public void release() {
        LogUtil.d("DownloadAdjuster", "release()");
        if (adjustHandler != null) {
            // Quitting the looper ends the adjust HandlerThread. Nulling the handler stops
            // reportRtcRtt from posting and lets startAdjustSpeed create a new thread.
            adjustHandler.getLooper().quit();
            adjustHandler = null;
        }
        enabled = false;
    }

    public void startAdjustSpeed(DownloadStrategy.Strategy strategy) {
        LogUtil.d("DownloadAdjuster", "startAdjustSpeed strategy=" + strategy);
        // 如果是全速下载，直接返回
        if (YiKeUtil.isFullDownload | YiKeUtil.isQueueDownload) {
            LogUtil.d("DownloadAdjuster", "Full Download, Refuse to adjust speed");
            return;
        }

        startTimeMillis = System.currentTimeMillis();
        if (strategy == null) {
            LogUtil.e("DownloadAdjuster", "DownloadStrategy.Strategy is null");
            return;
        }
        this.enabled = true;

        LogUtil.d("DownloadAdjuster", "download strategy: " + strategy.toString());
        // A nonzero fixed speed is applied once and no adjust thread starts, so RTT reports only
        // update totalRtt. Otherwise adaptive mode runs only when C1 is nonzero.
        if (strategy.getSpeed() != 0) {
            downloader.setSpeed(strategy.getSpeed());
        } else {
            if (strategy.getC1() != 0) {
                this.speedStep = strategy.getC1();
                this.decreaseFactor = (float) strategy.getP1();

                this.middleRttRatio = (float) strategy.getFactor1();
                this.highRttRatio = (float) strategy.getFactor2();
                // factor3 replaces the ultra ratio only when its magnitude exceeds 0.1, so a zero
                // value keeps the default 3.0.
                if (Math.abs((float) strategy.getFactor3()) > 0.1F) {
                    this.ultraRttRatio = (float) strategy.getFactor3();
                }
                if (strategy.getLossRate1() > 0) {
                    strategy.getLossRate1();
                }
                // The loss thresholds keep their defaults unless lossRate2 is positive or
                // lossRate3 exceeds 3.
                if (strategy.getLossRate2() > 0) {
                    lossRateThreshold = strategy.getLossRate2();
                }
                if (strategy.getLossRate3() > 3) {
                    lossRateHigh = strategy.getLossRate3();
                }
                this.initSpeed = strategy.getInitSpeed();
                this.minSpeed = strategy.getMinSpeed();

                // The first cap is initSpeed divided by 8, the same conversion used on every
                // update; 8000 gives 1000.
                downloader.setSpeed(initSpeed / 8);

                // baseRtt is fixed here from the samples gathered before startup and is not
                // updated by the handler afterwards.
                baseRtt = rttWindow.getAvg20();

                // The handler and its thread are created once and reused by later startAdjustSpeed
                // calls until release clears them.
                if (adjustHandler == null) {
                    HandlerThread thread = new HandlerThread("adjust");
                    thread.start();
                    adjustHandler = new Handler(thread.getLooper(), new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 500) {
                                int nowRTT = msg.arg1;
                                // The downloader reports kilobytes per second; multiplying by 8
                                // puts the value in the kilobit units of currentSpeed.
                                int realSpeedKbps = downloader.getRealSpeedKBps() * 8;
                                int lastSpeed = currentSpeed;
                                LogUtil.d("DownloadAdjuster", "realSpeedKbps: " + realSpeedKbps + " lastSpeed: " + lastSpeed);
                                if (enabled) {
                                    float rtt = nowRTT;
                                    // Worked example with baseRtt 50 and the default ratios
                                    // (middle 80, high 100, ultra 150). Rising at 5000 with RTT
                                    // 120 and no loss drops one step to 4200 and enters state 0.
                                    // RTT 90 then holds 4200, and RTT 70 adds a step back to 5000
                                    // and returns to state 1.
                                    if (adjustDirection != 1) {
                                        // State 0 follows a step cut. A further high RTT or loss
                                        // cuts proportionally, RTT under the middle multiple steps
                                        // up, and anything in between holds.
                                        if (adjustDirection == 0) {
                                            if (rtt >= baseRtt * highRttRatio
                                                    || recentRttWindow.getMaxValue() >= lossRateThreshold) {
                                                // 高RTT或丢包，按比例降速
                                                currentSpeed = (int) (currentSpeed * decreaseFactor);
                                                adjustDirection = -1;
                                            } else if (rtt < baseRtt * middleRttRatio) {
                                                // RTT回落，提高限速
                                                currentSpeed += speedStep;
                                                adjustDirection = 1;
                                            }
                                        } else if (adjustDirection == -1) {
                                            // State -1 keeps multiplying by decreaseFactor while
                                            // RTT or loss stays high, as in 5000, then 4000, then
                                            // 3200. It leaves only when RTT falls under the middle
                                            // multiple.
                                            if (rtt >= baseRtt * highRttRatio
                                                    || recentRttWindow.getMaxValue() >= lossRateThreshold) {
                                                currentSpeed = (int) (currentSpeed * decreaseFactor);
                                            } else if (rtt < baseRtt * middleRttRatio) {
                                                currentSpeed += speedStep;
                                                adjustDirection = 1;
                                            }
                                        }
                                    } else {
                                        // In the rising state, ultra RTT or loss reaching
                                        // lossRateHigh cuts proportionally, and high RTT or loss
                                        // reaching lossRateThreshold cuts one step. Otherwise the
                                        // cap rises only when real throughput exceeds 90% of it,
                                        // so an unused cap is not inflated.
                                        if (!(rtt >= baseRtt * ultraRttRatio)
                                                && recentRttWindow.getMaxValue() < lossRateHigh) {
                                            if (!(rtt >= baseRtt * highRttRatio)
                                                    && recentRttWindow.getMaxValue() < lossRateThreshold) {
                                                // 实际速度接近限速时提高限速
                                                if (currentSpeed * 0.9F < realSpeedKbps) {
                                                    currentSpeed += speedStep;
                                                }
                                            } else {
                                                currentSpeed -= speedStep;
                                                adjustDirection = 0;
                                            }
                                        } else {
                                            currentSpeed = (int) (currentSpeed * decreaseFactor);
                                            adjustDirection = -1;
                                        }
                                    }
                                    // The floor applies after every branch; with minSpeed 3000, a
                                    // cut from 3200 by 0.8 gives 2560, which is raised back to
                                    // 3000.
                                    currentSpeed = Math.max(currentSpeed, minSpeed);
                                    downloader.setSpeed(currentSpeed / 8);
                                }
                                // The bundle is published even when adjustment is disabled, with
                                // an unchanged cap and a delta of 0. TargetKbps and NowKbps are
                                // always 0, and the thresholds are truncated to integers.
                                int deltaSpeedKbps = currentSpeed - lastSpeed;
                                Bundle params = new Bundle();
                                params.putInt("TargetKbps", 0);
                                params.putInt("NowKbps", 0);
                                params.putInt("LimitKbps", currentSpeed);
                                params.putInt("RealKbps", realSpeedKbps);
                                params.putInt("DeltaKbps", deltaSpeedKbps);
                                params.putInt("nowRTT", nowRTT);
                                params.putInt("baseRTT", (int) baseRtt);
                                params.putInt("middleRTT", (int) (baseRtt * middleRttRatio));
                                params.putInt("hightRTT", (int) (baseRtt * highRttRatio));
                                params.putInt("ultraRTT", (int) (baseRtt * ultraRttRatio));
                                // Whole seconds since the last startAdjustSpeed that passed the
                                // full-download check.
                                params.putInt("takeTime", (int) ((System.currentTimeMillis() - startTimeMillis) / 1000));
                                LogUtil.d("DownloadAdjuster", "handleRtt, params = " + BundleUtil.toPrintBundle(params));
                                MicroListenerManager.getInstance().onSpeedUpdate(params);
                            }
                            return true;
                        }

                    });
                }
            }
        }
    }

    public interface AdjustListener {

    }

}
