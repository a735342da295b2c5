/*
 * Wraps a YiKe implementation so that several users can share it. Only the instance marked first
 * really initializes and starts the engine; the others get an immediate init success and replayed
 * start statuses. All status listeners go through the shared WrapperListener. release reaches the
 * wrapped engine only when YiKeProxyManager reports a real release, and every other call is
 * forwarded unchanged.
 */
package com.telderex.micro.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.telderex.micro.launch.GameDataSource;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.api.YiKe;

public class YiKeProxy implements YiKe {

    private YiKe mImpl;
    private boolean mIsFirst;
    private WrapperListener mWrapperListener;

    YiKeProxy(YiKe yike, boolean isFirst, WrapperListener listener) {
        mImpl = yike;
        mIsFirst = isFirst;
        mWrapperListener = listener;
    }

    @Override
    public void init(Context context, Bundle gameConfig, GameDataSource dataSource, final InitCallback callback) {
        // Only the first proxy hands the callback to the wrapper and initializes the engine; the
        // wrapper calls it once and then drops it.
        if (mIsFirst) {
            mWrapperListener.setInitCallback(callback);
            mImpl.init(context, gameConfig, dataSource, mWrapperListener);
        } else {
            // Other proxies report success right away with result 0 and an empty message, without
            // consulting the engine.
            callback.onResult(0, "");
        }
    }

    @Override
    public void setOnStatusListener(OnStatusListener listener) {
        // Every proxy adds its listener to the shared wrapper, but only the first also registers
        // the wrapper with the engine, so one engine callback reaches all of them.
        mWrapperListener.addOnStatusListener(listener);
        if (mIsFirst) {
            mImpl.setOnStatusListener(mWrapperListener);
        }
    }

    @Override
    public void setRenderTarget(ViewGroup target) {
        mImpl.setRenderTarget(target);
    }

    @Override
    public void startDownload() {
        mImpl.startDownload();
    }

    @Override
    public void pauseDownload() {
        mImpl.pauseDownload();
    }

    @Override
    public void startPopupDownload() {
        mImpl.startPopupDownload();
    }

    @Override
    public void resume() {
        mImpl.resume();
    }

    @Override
    public void pause() {
        mImpl.pause();
    }

    @Override
    public void start(String gameId, Bundle bundle) {
        // Status 2058 is sent with null extras, so the wrapper replays the last 2058 extras it
        // cached, or null if none have arrived yet.
        if (mIsFirst) {
            mImpl.start(gameId, bundle);
        } else {
            // 非首个实例不再真正启动，直接回放启动相关的状态
            mWrapperListener.onStatus(2058, 0, false, null);
            mWrapperListener.onStatus(2040, 0, false, null);
        }
    }

    @Override
    public void release() {
        // The call is dropped unless YiKeProxyManager.isRealYiKeRelease returns true, so one
        // proxy's release does not by itself stop the shared engine.
        if (YiKeProxyManager.isRealYiKeRelease()) {
            mImpl.release();
        }
    }

    @Override
    public void setSessionTimeout(int inSecond, int warnTimeInSecond, int allowKeepAliveTimeInSecond) {
        mImpl.setSessionTimeout(inSecond,warnTimeInSecond,allowKeepAliveTimeInSecond);
    }

    @Override
    public void enableDownload(boolean pauseOnLowSpeed) {
        mImpl.enableDownload(pauseOnLowSpeed);
    }

    @Override
    public void setVideoLevel(int level) {
        mImpl.setVideoLevel(level);
    }

    @Override
    public void restartGame() {
        mImpl.restartGame();
    }

    @Override
    public void captureFrame(TaskCallback<Bitmap> callback) {
        mImpl.captureFrame(callback);
    }

    @Override
    public void setAudioMute(boolean on) {
        mImpl.setAudioMute(on);
    }

    @Override
    public void setActiveState() {
        mImpl.setActiveState();
    }


    @Override
    public Bundle getRTInfo() {
        return mImpl.getRTInfo();
    }

    @Override
    public void onRequestDownNowComplete() {
        mImpl.onRequestDownNowComplete();
    }

    @Override
    public void downloadInBackground(){
        mImpl.downloadInBackground();
    }

    @Override
    public boolean isDownloading() {
        return mImpl.isDownloading();
    }

    @Override
    public void startQueueDownload() {
        mImpl.startQueueDownload();
    }

    @Override
    public void stopQueueDownload() {
        mImpl.stopQueueDownload();
    }
}
