/*
 * Observes the transfer socket's state through WebSocketManager callbacks and closes it on
 * request; its text messages are heard but ignored.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

/**
 * The transfer socket of the instance (files, app data): follows the view's foreground state
 * and closes with the play.
 */
public class TransferHelper implements WebSocketObserver {

    private final Context mContext;
    private AbsIjkVideoView mVideoView;
    private boolean isBackground;
    private IWebSocket mWebSocket;
    /**
     * Follows onObserver: STATE_OPEN or STATE_CLOSED as the manager reports them, starting closed.
     */
    private int mState = WebSocketManager.STATE_CLOSED;

    public TransferHelper(Context context) {
        mContext = context;
    }

    public void setVideoView(AbsIjkVideoView videoView) {
        mVideoView = videoView;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    public void setWebSocket(IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    public void disconnect() {
        // Only the concrete WebSocketManager can close the transfer socket; with any other or no
        // socket only the local state is reset.
        if (mWebSocket instanceof WebSocketManager) {
            ((WebSocketManager) mWebSocket).disconnect2Transfer();
        }
        mState = WebSocketManager.STATE_CLOSED;
    }

    @Override
    public void onObserver(WebSocketManager.WebSocketType type, int state) {
        // Closing through the manager also arrives here as STATE_CLOSED while the helper is still
        // registered.
        mState = state;
    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String msg) {
    }
}
