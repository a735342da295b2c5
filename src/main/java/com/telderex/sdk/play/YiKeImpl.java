/*
 * Implements the YiKe entry point by forwarding calls to a presenter and view pair that init
 * creates. Most methods first ask SystemUtils.isRunningCloud about YiKeUtil.sContext. When it
 * reports true, init reports success without building anything. start, setSessionTimeout,
 * restartGame, captureFrame, setAudioMute and setActiveState throw IllegalStateException, and the
 * other calls do nothing except enableDownload. Before init, or after a cloud-side init,
 * mPresenter stays null, so forwarded calls are no-ops, getRTInfo returns null and isDownloading
 * returns false; init must run first for anything to take effect.
 */
package com.telderex.sdk.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.base.YiKeApp;
import com.telderex.config.YiKeConfig;
import com.telderex.micro.launch.GameDataSource;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.api.YiKe;
import com.telderex.sdk.play.mvp.YiKeMVP_Contract;
import com.telderex.sdk.play.mvp.YiKeMVP_Presenter;
import com.telderex.sdk.play.mvp.YiKeMVP_View;
import com.telderex.utils.SystemUtils;

public class YiKeImpl implements YiKe {

    /**
     * Assigned only in init, together with mView, so a non-null presenter means the view exists
     * too.
     */
    private YiKeMVP_Contract.Presenter mPresenter = null;
    private YiKeMVP_Contract.View mView = null;

    /**
     * Only hands the context to YiKeApp; no presenter or view exists until init runs.
     */
    public YiKeImpl(Context context){
        YiKeApp.setContext(context);
    }

    @Override
    public void init(Context context, Bundle extras, GameDataSource dataSource, InitCallback callback) {
        // On the cloud side the callback still receives result 0 with an empty message, but no
        // view or presenter is built, so later forwarded calls stay no-ops.
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            if (callback!=null){
                callback.onResult(0,"");
            }
            return;
        }
        // The view is built first because the presenter takes it in its constructor; each call
        // creates a fresh pair and overwrites both fields.
        YiKeMVP_View view = new YiKeMVP_View();
        mView = view;
        mPresenter = new YiKeMVP_Presenter(view, dataSource);
        mPresenter.init(context, extras, callback);
    }

    @Override
    public void setOnStatusListener(OnStatusListener listener) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.setOnStatusListener(listener);
        }
    }

    @Override
    public void setRenderTarget(ViewGroup renderTarget) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            // Guarded by mPresenter rather than mView; both are set in the same init call, so the
            // view exists whenever this runs.
            mView.setRenderTarget(renderTarget);
        }
    }

    @Override
    public void startDownload() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.startDownload();
        }
    }

    @Override
    public void pauseDownload() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.pauseDownload();
        }
    }

    @Override
    public void startPopupDownload() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.startPopupDownload();
        }
    }

    @Override
    public void resume() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.resume();
        }
    }

    @Override
    public void pause() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.pause();
        }
    }

    @Override
    public void start(String appData, Bundle extras) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            // Unlike the quiet returns above, starting a game on the cloud side is treated as a
            // caller error and throws.
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        if (null != mPresenter) {
            mPresenter.start(appData, extras);
        }
    }

    @Override
    public void release() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.release();
        }
    }

    @Override
    public void enableDownload(boolean enable) {
        // Writes the global YiKeConfig flag directly, with no cloud or init check, so it takes
        // effect even before init.
        YiKeConfig.setDownloadEnable(enable);
    }

    @Override
    public void setVideoLevel(int level) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            return;
        }
        if (null != mPresenter) {
            mPresenter.setVideoLevel(level);
        }
    }

    @Override
    public void setSessionTimeout(int time, int prepareMin, int customMin) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        if (null != mPresenter) {
            mPresenter.setSessionTimeout(time, prepareMin, customMin);
        }
    }

    @Override
    public void restartGame() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        if (null != mPresenter) {
            mPresenter.restartGame();
        }
    }

    @Override
    public void captureFrame(TaskCallback<Bitmap> callback) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        if (null != mPresenter) {
            mPresenter.captureFrame(callback);
        }
    }

    @Override
    public void setAudioMute(boolean mute) {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        if (null != mPresenter) {
            mPresenter.setAudioMute(mute);
        }
    }

    @Override
    public void setActiveState() {
        if(SystemUtils.isRunningCloud(YiKeUtil.sContext)){
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        if (null != mPresenter) {
            mPresenter.setActiveState();
        }
    }

    @Override
    public Bundle getRTInfo() {
        // Returns null before init or after a cloud-side init, so callers must handle a missing
        // Bundle.
        if (null != mPresenter) {
           return mPresenter.getRTInfo();
        }
        return null;
    }

    @Override
    public void onRequestDownNowComplete() {
        // This method and the ones after it skip the cloud check and rely only on the
        // null-presenter guard.
        if (null != mPresenter) {
            mPresenter.onRequestDownNowComplete();
        }
    }

    @Override
    public void downloadInBackground() {
        if (null != mPresenter) {
            mPresenter.downloadInBackground();
        }
    }

    @Override
    public boolean isDownloading() {
        if (null != mPresenter) {
            return mPresenter.isDownloading();
        }
        // Reports false before init instead of throwing.
        return false;
    }

    @Override
    public void startQueueDownload() {
        if (null != mPresenter) {
            mPresenter.startQueueDownload();
        }
    }

    @Override
    public void stopQueueDownload() {
        if (null != mPresenter) {
            mPresenter.stopQueueDownload();
        }
    }

}
