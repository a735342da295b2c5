package com.valtetor.cloud.game.mvp.view;

import com.cloudgame.client.core.base.mvp.IView;

/**
 * What the cloud game presenter drives on its screen: the steps of starting and playing, and the
 * requests the game in the cloud sends to the device.
 */
public interface CloudGameView extends IView {

    void initDelayData();

    void initSdkSuccess(boolean initSdkSuccess);

    void showLoadingMessage(String message);

    void hideLoading();

    void onWaitingQueue();

    void onPlayerCountChanged(int count);

    void onQueueRetry();

    void onPlayDelayed();

    void onGameReadyToPlay();

    void onRunning(boolean isRunning);

    void onFirstFrameShown();

    void onConnectionRestored();

    void onReconnectNeeded();

    void onServerError();

    void onUpdateRequired(String updateUrl);

    void onInitFailed(String msg);

    void onPlaybackReset();

    void onBitRateChanged(int bitrate);

    void onHookStarted(long time);

    void loadWebGame();

    void showNoNetDialog();

    void showInstallDialog();

    void serverBusy();

    void receiveNetStatePool();

    void receiveCloudGameLatency(long delay);

    void receivePay(String message);

    void receiveOpenUrl(String message);

    void onClipboard(String message);

    void startPermissionRequest(String message);

    void needGps();

    void saveScreenCap(String key);

    void uploadPic();

    void startShare(String text);

    void enterInOtherUI(String packageName);
}
