/*
 * Follows a download that reports progress through broadcasts and sends it speed limits by
 * broadcast. start registers a receiver for an action named after this package; the first
 * broadcast marks the download active and starts ThirdSpeedAdjuster with the strategy chosen from
 * the cloud config, and every broadcast updates the measured speed. setSpeed sends a maxLen limit
 * only while active, and stop unregisters, releases the adjuster and sends a final limit before
 * going inactive.
 */
package com.telderex.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.SdkConfig;

/**
 * 第三方游戏资源下载
 */
public class ThirdDownloader {

    private static final String TAG = "ThirdDownloader";

    private Context mAppContext;
    private BroadcastReceiver mDownloadReceiver;
    private SdkConfig mCloudConfig;

    // 作为真实的下载速率，供外界参考使用
    private int mRTSpeed;
    // 用于计算真实下载速率的临时变量
    private long mLastDownload;
    /**
     * Together with mLastDownload, holds the previous broadcast's time; an mLastDownload of 0
     * means there is no baseline yet.
     */
    private long mLastTimeMs;
    // 上一次的下载状态
    private boolean mDownloadActive;
    private ThirdSpeedAdjuster mSpeedAdjuster;
    public ThirdDownloader(Context context) {
        mAppContext = context;
        // Created once here and kept for the object's lifetime; stop releases it without clearing
        // the field.
        mSpeedAdjuster = new ThirdSpeedAdjuster(this, null);
    }

    public int getRealSpeedKbps() {
        return mRTSpeed;
    }

    private DownloadStrategy.Strategy getStrategy() {
        // Returns the first strategy whose id equals the configured strategy ID, or null without
        // config or a match, and that null goes to startAdjustSpeed unchanged.
        if (null != mCloudConfig && mCloudConfig.getDownloadStrategy() != null) {
            int sId = mCloudConfig.getDownloadStrategy().getStrategyID();
            for (DownloadStrategy.Strategy itemStrategy : mCloudConfig.getDownloadStrategy().getStrategy()) {
                if (itemStrategy.getId() == sId) {
                    return itemStrategy;
                }
            }
        }
        return null;
    }

    /**
     * 通知第三方应用限制下载速度
     *
     * @param context 上下文
     * @param maxLen  允许下载的最大数据字节数
     */
    private static void newDownloadSpeedLimit(Context context, long maxLen) {
        try {
            // Any receiver of this action gets the limit; a failure to send is only printed.
            Intent intentNetLimit = new Intent("com.excellience.yungame.ACTION_NET_SPEED_STRATEGY");
            intentNetLimit.putExtra("maxLen", maxLen);
            context.sendBroadcast(intentNetLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     *
     * @param srv 服务器 配置
     */
    public void init(SdkConfig srv) {
        LogUtil.d(TAG, "setSpeed->init");
        // Must be set before the first progress broadcast for the adjuster to receive a strategy.
        mCloudConfig = srv;
    }

    /**
     * 设置下载速度
     *
     * @param kbs 下载速度
     */
    public void setSpeed(int kbs) {
        // kbs is multiplied by 1000 to give maxLen, so 30000 becomes 30,000,000; nothing is sent
        // before the first progress broadcast or after stop.
        int bytes = kbs * 1000;
        LogUtil.d(TAG, "setSpeed: " + kbs);
        if (mDownloadActive) {
            newDownloadSpeedLimit(mAppContext, bytes);
        }
    }

    public void reportRtcRtt(int nowRTT , int totalRTT)
    {
        if(mSpeedAdjuster != null)
        {
            mSpeedAdjuster.reportRtcRtt(nowRTT , totalRTT);
        }
    }
    public void stop(){
        if(mDownloadReceiver != null){
            mAppContext.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        if(mSpeedAdjuster != null)
        {
            mSpeedAdjuster.release();
        }
        // Sent before mDownloadActive is cleared, so the final limit still goes out when the
        // download was active.
        setSpeed(30000);
        mDownloadActive = false;
    }

    /**
     * 注册下载进度广播，首次收到时开始调速
     */
    public void start() {

        // A second start while the receiver is registered does nothing.
        if (mDownloadReceiver == null) {
            mDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    if (action.equals(mAppContext.getPackageName() + ".action.downloadcomponent.downloaded")) {
                        // 激活在此，但没有停止处理

                        if (!mDownloadActive) {
                            // Only the first broadcast after start or stop starts the adjuster.
                            mDownloadActive = true;
                            if(mSpeedAdjuster != null)
                            {
                                mSpeedAdjuster.startAdjustSpeed(getStrategy());
                            }
                        }
                        long downloaded = intent.getLongExtra("downloaded", 0L);
                        long total = intent.getLongExtra("size", 0L);
                        long nowtime = System.currentTimeMillis();
                        // Equal timestamps would divide by zero, so once a baseline exists a
                        // repeat within the same millisecond is dropped.
                        if (mLastDownload != 0 && nowtime == mLastTimeMs) {
                            return;
                        }
                        if (mLastDownload != 0) {
                            // Bytes times 8 divided by milliseconds gives kilobits per second:
                            // 500,000 bytes in 1000 ms gives 4000. A broadcast sharing the
                            // previous timestamp is skipped above and keeps the baseline.
                            mRTSpeed = (int) (8L * (downloaded - mLastDownload) / (nowtime - mLastTimeMs));
                        }
                        mLastDownload = downloaded;
                        mLastTimeMs = nowtime;
                    }
                }
            };
            // Registers for the same action string the receiver checks, so other actions never
            // arrive here.
            mAppContext.registerReceiver(mDownloadReceiver, new IntentFilter(mAppContext.getPackageName() + ".action.downloadcomponent.downloaded"));

        }
    }
}
