/*
 * Commands a host sends to a floating menu: feature config, user id, button visibility, stream
 * info, start failure, download progress, speed and completion, queue text, install state,
 * decompress warnings and errors, and a generic refresh that carries an event id with a Bundle.
 */
package com.telderex.micro.launch;

import android.os.Bundle;

import com.telderex.entity.FeatureConfig;

public interface FloatMenuSet {
    void setFeatureConfig(FeatureConfig featureConfig);

    void showStreamInfo(int text);

    void showFloatTips(boolean isShow);

    void setUserId(String userId);

    void showFloatButton();

    void hideFloatButton();

    void showStartFail(String reason);

    void showDownloadState(boolean state);

    void showRenderView();

    void showDownloadProgress(float process);

    void showDownloadComplete();

    void showDownloadInfo(int netSpeed, long totalSize, long downloadSize);

    void showQueueText(String s);

    void showResComplete();

    void showInstalled();

    void onFullDownload();

    void onDecompressError(Bundle eventInfo);

    void onPreDecompressWarning(Bundle eventInfo);

    void onFloatPanelRefreshUI(int eventId, Bundle eventInfo);
}
