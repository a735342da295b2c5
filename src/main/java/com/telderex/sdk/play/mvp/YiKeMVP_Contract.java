/*
 * Defines the presenter and view roles of the play screen. The presenter covers the session
 * lifecycle from init and start through pause, resume and release, along with audio, status,
 * stats, frame capture, downloads and timeouts; the view holds the render view and passes it to
 * the presenter.
 */
package com.telderex.sdk.play.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.draletro.play.sdk.LightPlayView;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.TaskCallback;

public interface YiKeMVP_Contract {
    interface Presenter {
        void init(Context context, Bundle bundle, InitCallback callback);

        void start(String gameId, Bundle bundle);

        void resume();

        void pause();

        void release();

        void setAudioMute(boolean on);

        void setOnStatusListener(OnStatusListener onStatusListener);

        void setActiveState();

        Bundle getRTInfo();

        void captureFrame(final TaskCallback<Bitmap> callback);

        void downloadInBackground();

        void pauseDownload();

        boolean isDownloading();

        void startPopupDownload();

        void onRequestDownNowComplete();

        void setRenderTarget(LightPlayView renderView);

        void setVideoLevel(int videoLevel);

        void startDownload();

        void restartGame();

        void setSessionTimeout(int timeout, int timeout2, int timeout3);

        void startQueueDownload();

        void stopQueueDownload();
    }

    interface View {
        void setPresenter(YiKeMVP_Contract.Presenter presenter);

        /**
         * Takes the container that will host rendering; the presenter's setRenderTarget instead
         * receives the LightPlayView created inside it, as YiKeMVP_View shows.
         */
        void setRenderTarget(ViewGroup renderView);

        LightPlayView getRenderView();
    }
}
