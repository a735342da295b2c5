/*
 * Measures download speed and accumulated download time for a DownloadRecord and writes takeTimeMs
 * back to it. startTiming must run first to set the elapsedRealtime baseline. accumulate then
 * closes a window about once a second and folds its duration into elapsedMillis, so elapsedMillis
 * plus the time since startElapsed stays the total download time that reportSpeed uses.
 */
package com.telderex.speed;

import android.os.SystemClock;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.db.DownloadDao;
import com.telderex.db.DownloadRecord;
import com.telderex.db.SqliteDownloadDao;

/**
 * 用于统计下载的速度
 */
public class SpeedStat {

    public int bytesSinceLast;
    public long startElapsed;
    public int speedKBps;
    public long elapsedMillis;

    /**
     * 开始计时
     *
     * @param elapsedMillis 已累计的下载耗时
     */
    public void startTiming(long elapsedMillis) {
        startElapsed = SystemClock.elapsedRealtime();
        this.elapsedMillis = elapsedMillis;
    }

    /**
     * 上报速度
     */
    public void reportSpeed(DownloadRecord pitem, long startPosition) {
        long espeakTime;
        if (elapsedMillis != 0) {
            espeakTime = elapsedMillis + SystemClock.elapsedRealtime() - startElapsed;
        } else {
            espeakTime = SystemClock.elapsedRealtime() - startElapsed;
            // With no prior time, a zero duration returns early to avoid dividing by zero.
            if (espeakTime == 0) {
                LogUtil.d("YIKE.SpeedStat", "StartTime Equals EndTime");
                return;
            }
        }

        // Bytes per millisecond are truncated before scaling: 10485760 bytes over 5000 ms gives
        // 2097, then 2047 KB/s.
        speedKBps = (int) ((startPosition / espeakTime) * 1000 / 1024);
        LogUtil.d("YIKE.SpeedStat",
                Thread.currentThread().getName() + " speed : " + speedKBps + "KBps" + " timeTake : " + espeakTime + " totalSize : " + startPosition);

        elapsedMillis = espeakTime;
        pitem.takeTimeMs = (int) espeakTime;
    }

    /**
     * 累加速度
     *
     * @param downloadDao {@link SqliteDownloadDao}
     * @param item        {@link DownloadRecord}
     * @param readBytes   读取的字节数
     */
    public void accumulate(DownloadDao downloadDao, DownloadRecord item, int readBytes) {
        // 1s刷新一次进度
        long now = SystemClock.elapsedRealtime();

        long offerTime = now - startElapsed;
        if (offerTime >= 1000) {
            // Bytes per millisecond, that is thousands of bytes per second. The current readBytes
            // are added after the reset, so they count toward the next window.
            speedKBps = bytesSinceLast / (int) offerTime;
            LogUtil.d("YIKE.SpeedStat",
                    Thread.currentThread().getName() + " mKBps : " + speedKBps);
            // 重新计时
            long espeakTime = now - startElapsed;
            elapsedMillis += espeakTime;
            startElapsed = now;
            bytesSinceLast = 0;

            // update is reached through a cast to SqliteDownloadDao, so any other DownloadDao
            // implementation throws ClassCastException here.
            item.takeTimeMs = (int) elapsedMillis;

            // 刷新数据库
            ((SqliteDownloadDao) downloadDao).update(item);
        }
        // 继续累加
        bytesSinceLast += readBytes;
    }

}
