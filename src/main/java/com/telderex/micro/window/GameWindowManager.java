/*
 * Process-wide singleton that creates small game windows and tracks only the most recently created
 * one. It holds that window through a weak reference, so the manager never keeps a window alive.
 * The dismiss listener clears the reference, and the two queries below consult it.
 */
package com.telderex.micro.window;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 管理小窗window，最多只允许存在一个
 */
public class GameWindowManager {
    private static GameWindowManager sInstance;
    private Context appContext;
    private WeakReference<GameFloatWindow> mGameWindowRefs;

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore the
     * context argument.
     */
    public synchronized static GameWindowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GameWindowManager(context);
        }
        return sInstance;
    }

    private GameWindowManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public GameFloatWindow createGameFloatWindow() {
        GameFloatWindow gameFloatWindow = GameFloatWindow.create(appContext);
        mGameWindowRefs = new WeakReference<>(gameFloatWindow);
        // Clears the reference only when the dismissed window is the one still tracked, so
        // dismissing an older window leaves a newer one tracked.
        gameFloatWindow.setOnDismissListener(new GameFloatWindow.OnDismissListener() {
            @Override
            public void onDismiss(GameFloatWindow window) {
                if (mGameWindowRefs == null) {
                    return;
                }
                GameFloatWindow win = mGameWindowRefs.get();
                if (win == null || win != window) {
                    return;
                }
                mGameWindowRefs = null;
            }
        });
        return gameFloatWindow;
    }

    /**
     * Reaches only the tracked window, and close() leaves its session unreleased.
     */
    public void closeAllShowing() {
        if (mGameWindowRefs != null) {
            GameFloatWindow window = mGameWindowRefs.get();
            if (window != null && window.isShowing()) {
                window.close();
            }
        }
    }

    public boolean isWindowShow() {
        if (mGameWindowRefs != null) {
            GameFloatWindow window = mGameWindowRefs.get();
            if (window != null && window.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
