/*
 * Declares the contract between a game-launch screen and the object that drives it, as three
 * nested interfaces. View lists the display operations the screen must offer: loading and download
 * progress, queue and status messages, alerts, dialogs and the game surface itself. Presenter
 * lists the lifecycle, download and stream-control operations the screen can invoke. The two are
 * linked through View.setPresenter, and the render surface is handed over by
 * Presenter.setRenderTarget. LoadCallback is a one-method notification that GameDataSource invokes
 * when each of its asynchronous config loads finishes.
 */
package com.telderex.micro.launch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telderex.entity.FeatureConfig;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.TaskCallback;

public interface GameContract {

    /**
     * Operations the screen implements; every method returns void except getGameView, which
     * exposes the container that hosts the game surface.
     */
    interface View {

        void setPresenter(Presenter presenter);

        void showRenderView();

        ViewGroup getGameView();

        void removeGameView();

        void addGameView(FrameLayout frameLayout);

        void showGameStatus(String gameStatusInfo);

        void hideGameStatus();

        void showVersionUpgrade(String versionInfo);

        void updateLoadingStatus(String message);

        void showLoading();

        void showStorageNotEnough(String OkButtonMessage, boolean isFullDownload);

        void showStreamInfo(int frameCount, int receiveHeartbeatCount, float outputFps, int bitRate);

        void showLoadingPercent(int percent, boolean isUpdate);

        void showNetworkUnstable();

        void showQuitAlert(String OkButtonMessage);

        void showIdleTimeout();

        void showIdleAlert();

        void showLeftTimeAlert();

        void showGameMaintaining();

        void showResComplete();

        void setFeatureConfig(FeatureConfig featureConfig);

        void showDownloadState(boolean isShow);

        void showQueueing();
        void showQueueDownload(String message);

        void hideQueueDownload();

        void hideDownloadProgress();

        void showDownInfo(String message);

        /**
         * Error details arrive as a Bundle, so the implementation must know which keys to read.
         */
        void onDecompressError(Bundle data);

        void onPreDecompressWarning(Bundle data);

        void onUserInfo(String message);

        void onFloatPanelRefreshUI(int status, Bundle data);

        void screenRotate(int orientation);

        void onFullDownload();

        void requestPermission(PermissionRequest request);

        void showDownloadProgress(float percent, boolean isUpdate);

        void showDownloadInfo(int status, long downloadTime, long downloadSize);

        void showDownloadComplete(String metrics, int time, int wifiTime, int failCount);

        void showRestartAppDialog(String installedPkgName);

        void showInstalled(String pkgName);

        void showStartDownloadTips(boolean isPopup, String checkBoxMessage, String symbol);

        void showDownloadPopup();

        void showStartFail(String code);

        void showStartTips();

        void showBackGuide(boolean enable, boolean isShowCheckBox, String guideContent, String checkBoxMessage);

    }

    /**
     * Operations the screen calls; init takes a Context, and start, pause, resume and destroy take
     * no arguments.
     */
    interface Presenter {

        void init(Context context);

        void start();

        void pause();

        void resume();

        void destroy();

        /**
         * Accepts a ViewGroup, the same type View.getGameView returns, so the screen's container
         * can be passed straight through.
         */
        void setRenderTarget(ViewGroup gameView);

        void onConfigurationChanged(Configuration newConfig);

        void onBackPressed();

        void restartGame();

        void setDownloadForeground(boolean isForeground);

        void setVideoLevel(int level);

        void setSuspendTimeout(int timeout);

        /**
         * The captured Bitmap is delivered through the callback rather than returned.
         */
        void captureFrame(TaskCallback<Bitmap> callback);

        void downloadStart();

        void downloadStop();

        void downloadPopupStart();

        void downloadInBackground();

    }

    /**
     * GameDataSource calls onDataLoaded after a load completes, including when nothing could be
     * loaded, so listeners must check the getters for null.
     */
    interface LoadCallback {

        void onDataLoaded();

    }

}
