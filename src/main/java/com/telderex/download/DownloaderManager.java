/*
 * Hands out one process-wide manager that builds DownloaderImpl instances, each given the same
 * SpeedLimiter, so setMaxSpeed caps them together. Two id-keyed maps cache downloaders, a main
 * pool and an external pool, and the bulk start and pause methods walk each pool in insertion
 * order; createDownloader returns instances neither map holds.
 */
package com.telderex.download;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.speed.SpeedLimiter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载任务管理器
 */
public class DownloaderManager {
    /**
     * Double-checked locking: volatile makes a thread that reads a non-null reference also see the
     * finished constructor's writes.
     */
    private static volatile DownloaderManager sInstance;
    /**
     * Insertion order here is the order in which startAll and stopAll reach each task.
     */
    private final Map<String, Downloader> mDownloaderMap = new LinkedHashMap<>();
    /**
     * Separate from the main pool, so one id can map to two distinct downloaders, one in each.
     */
    private final Map<String, Downloader> mExternalMap = new LinkedHashMap<>();
    private final SpeedLimiter mSpeedLimit = new SpeedLimiter();

    private DownloaderManager() {

    }

    public static DownloaderManager get() {
        if (sInstance == null) {
            synchronized (DownloaderManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloaderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Not cached: each call builds a fresh downloader, even for an id already held in either map.
     */
    public Downloader createDownloader(String id, String fileUrl, String md5, String savePath, String name) {
        DownloaderImpl downloader = new DownloaderImpl(savePath, id, fileUrl, md5, name);
        downloader.speedCounter = mSpeedLimit;
        return downloader;
    }

    public Downloader createDownloader(String id, String fileUrl, String md5, String savePath, String name, long expectSize) {
        DownloaderImpl downloader = new DownloaderImpl(savePath, id, fileUrl, md5, name);
        downloader.expectedLength = expectSize;
        downloader.speedCounter = mSpeedLimit;
        return downloader;
    }

    public Downloader getOrCreateDownloader(String id, String fileUrl, String md5, String savePath, String name) {
        // The first entry for an id wins; a later call with the same id but a different url, md5,
        // path or name gets that first downloader unchanged.
        if (mDownloaderMap.get(id) == null) {
            DownloaderImpl downloader = new DownloaderImpl(savePath, id, fileUrl, md5, name);
            downloader.speedCounter = mSpeedLimit;
            mDownloaderMap.put(id, downloader);
        }
        return mDownloaderMap.get(id);
    }

    public Downloader getExternalDownloader(String id, String fileUrl, String md5, String savePath, String name) {
        if (mExternalMap.get(id) == null) {
            DownloaderImpl downloader = new DownloaderImpl(savePath, id, fileUrl, md5, name);
            downloader.speedCounter = mSpeedLimit;
            mExternalMap.put(id, downloader);
        }
        return mExternalMap.get(id);
    }

    public Collection<Downloader> getAll() {
        return mDownloaderMap.values();
    }

    public Collection<Downloader> getExternalAll() {
        return mExternalMap.values();
    }

    public void startAll() {
        for (Downloader downloader : mDownloaderMap.values()) {
            downloader.start();
        }
    }

    public void startExternalAll() {
        for (Downloader downloader : mExternalMap.values()) {
            downloader.start();
        }
    }

    /**
     * Pausing leaves every task in the map, so a later startAll calls start on the same instances.
     */
    public void stopAll() {
        for (Downloader downloader : mDownloaderMap.values()) {
            downloader.pause();
        }
    }

    public void stopExternalAll() {
        for (Downloader downloader : mExternalMap.values()) {
            downloader.pause();
        }
    }

    /**
     * 设置总下载速度
     */
    public void setMaxSpeed(int speedKbps) {
        LogUtil.d("SpeedLimit", "setMaxLimit() " + speedKbps);
        // Zeroing the byte count and window start along with the new limit keeps bytes counted
        // before this call out of the next window.
        mSpeedLimit.limitKbps = speedKbps;
        mSpeedLimit.bytesInWindow = 0;
        mSpeedLimit.windowStartMillis = 0L;
    }
}
