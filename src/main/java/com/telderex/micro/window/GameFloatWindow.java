/*
 * Shows the remote game stream in a small overlay window attached directly to the WindowManager,
 * outside any activity. show() sizes the window from the stream's frame size, places it at the top
 * right and attaches it with the render area and buttons hidden. A handler message fires 800 ms
 * later to bind the YiKe instance to the render view, apply the saved mute setting and reveal the
 * controls. InterceptView drags the window through updateLocation, getX and getY and forwards
 * configuration changes to it. The window always leaves through dismiss(), which is reached from
 * quitLp (releases the session), toFullscreen (hands off to GameActivity) or close (detaches
 * rendering only), and dismiss notifies the listener.
 */
package com.telderex.micro.window;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.SPUtils;
import com.telderex.micro.R;
import com.telderex.micro.base.YiKeProxyManager;
import com.telderex.micro.launch.GameActivity;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.api.YiKe;

/**
 * 小窗口
 */
public class GameFloatWindow implements View.OnClickListener {
    private static final String TAG = "GameFloatWindow";
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mRootView;
    private boolean mShowing;
    /**
     * Called from dismiss() only when the window had actually been attached.
     */
    private OnDismissListener mOnDismissListener; // 关闭窗口时回调

    /**
     * Created in show() when the window is not yet showing; the other methods use it without a
     * null check, so show() must run first.
     */
    private YiKe mYiKe;

    private static final int MSG_START_RENDER = 1;

    /**
     * Built on the constructing thread's looper and carries only MSG_START_RENDER.
     */
    private Handler mHandler;

    public static GameFloatWindow create(Context context) {
        return new GameFloatWindow(context);
    }

    private GameFloatWindow(Context context) {
        // The application context keeps the window independent of any activity's lifecycle, and it
        // also supplies the WindowManager and the screen metrics used below.
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the window reach whatever lies beneath it,
        // NOT_FOCUSABLE leaves key input with the underlying app, and LAYOUT_NO_LIMITS lets the
        // window be positioned past the screen bounds.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.windowAnimations = 0;

        // The overlay type depends on the platform level; both types need the draw-over-other-apps
        // permission, and without it addView in show() throws and the exception is caught there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mLayoutParams = params;

        // Inflated without a parent, so the window's own layout params decide its size rather than
        // the XML root's.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.yike_float_gamewindow_layout, null);
        mRootView.findViewById(R.id.window_close).setOnClickListener(this);
        mRootView.findViewById(R.id.mask_view).setOnClickListener(this);
        mRootView.findViewById(R.id.window_audio).setOnClickListener(this);

        // Returns true for every message so that none falls through to the handler's default
        // handling.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_START_RENDER) {
                    startYiKeRender();
                }
                return true;
            }
        });
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Status callback from the YiKe session: code 2006 only calls setActiveState and returns, and
     * any other status with bTrue set ends the session and removes the window.
     */
    private OnStatusListener mOnStatusListener = new OnStatusListener() {
        @Override
        public void onStatus(int what, int data1, boolean bTrue, Bundle data) {
            LogUtil.d(TAG, "onStatus: " + what);
            if (what == 2006) {
                mYiKe.setActiveState();
                return;
            }
            if (bTrue) {
                // quitLp already dismisses, so the following dismiss() finds mShowing false and
                // only clears the pending render message again.
                quitLp();
                dismiss();
            }

        }
    };

    /**
     * Binds the status callback and the render container to the current YiKe instance, then
     * resumes it; this runs on every render pass.
     */
    private void startLp() {
        mYiKe.setOnStatusListener(mOnStatusListener);
        mYiKe.setRenderTarget((ViewGroup) mRootView.findViewById(R.id.game_render_view));
        mYiKe.resume();
    }

    public void show() {
        LogUtil.d(TAG, "show");
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        // Sizing and attaching happen only on the first call; a repeat call while showing just
        // reschedules the render pass below.
        if (!mShowing) {
            mYiKe = YiKeProxyManager.createYiKeInstance(mContext);
            Bundle rtInfo = mYiKe.getRTInfo();
            final int remoteScreenW = rtInfo.getInt("frameWidth", 0);
            final int remoteScreenH = rtInfo.getInt("frameHeight", 0);
            // The stream's wider side picks the layout: landscape frames fix the width at 70% of
            // the shorter screen side and derive the height from the frame ratio. For example, on
            // a 1080x2340 screen the width is 756, and a 1920x1080 stream gives 756*1080/1920 =
            // 425; with unknown sizes the 16:9 fallback also gives 425.
            if (remoteScreenW > remoteScreenH) {
                mLayoutParams.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.7f);
                if (remoteScreenW > 0 && remoteScreenH > 0) {
                    mLayoutParams.height = (int) (mLayoutParams.width * remoteScreenH / (float) remoteScreenW);
                } else {
                    mLayoutParams.height = mLayoutParams.width * 9 / 16;
                }
            } else {
                mLayoutParams.height = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.7f);
                if (remoteScreenW > 0) {
                    mLayoutParams.width = (int) (mLayoutParams.height * remoteScreenW / (float) remoteScreenH);
                } else {
                    mLayoutParams.width = mLayoutParams.height * 9 / 16;
                }

            }
            mLayoutParams.gravity = Gravity.START | Gravity.TOP;
            // Top-left gravity makes x and y absolute screen offsets, so this puts the window
            // flush with the right edge, e.g. 1080 - 425 = 655.
            mLayoutParams.x = metrics.widthPixels - mLayoutParams.width;
            mLayoutParams.y = 0;
            // If attaching fails, the window stays marked as not showing and no render pass is
            // scheduled.
            try {
                mWindowManager.addView(mRootView, mLayoutParams);
            } catch (Exception e) {
                LogUtil.d(TAG, "addView failed: " + e);
                return;
            }
            // Marked showing only once addView has succeeded, so dismiss removes an attached view.
            mShowing = true;
            ((InterceptView) mRootView.findViewById(R.id.mask_view)).setWindow(this);

            // The render view and buttons stay hidden until the delayed render pass reveals them.
            mRootView.findViewById(R.id.game_render_view).setVisibility(View.GONE);
            mRootView.findViewById(R.id.window_close).setVisibility(View.GONE);
            mRootView.findViewById(R.id.window_audio).setVisibility(View.GONE);
        }
        // Removing the message first means repeated show() calls leave a single pending pass, 800
        // ms after the last call.
        mHandler.removeMessages(MSG_START_RENDER);
        mHandler.sendEmptyMessageDelayed(MSG_START_RENDER, 800);
    }

    /**
     * Runs the render pass at once after rotation or another configuration change, so x is
     * recomputed from the new screen width; any delayed pass is dropped.
     */
    void onConfigChange(Configuration newConfig) {
        mHandler.removeMessages(MSG_START_RENDER);
        if (isShowing()) {
            mHandler.sendEmptyMessage(MSG_START_RENDER);
        }
    }

    /**
     * Bails out when the window has been dismissed or was never attached.
     */
    private void startYiKeRender() {
        if (!isShowing()) {
            return;
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // Re-docks the window at the top right using the current metrics, so its position follows
        // the screen width after a rotation.
        mLayoutParams.x = metrics.widthPixels - mLayoutParams.width;
        mLayoutParams.y = 0;
        mWindowManager.updateViewLayout(mRootView, mLayoutParams);

        startLp();

        initAudio();

        mRootView.findViewById(R.id.game_render_view).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.window_close).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.window_audio).setVisibility(View.VISIBLE);
    }

    /**
     * Called by InterceptView during drags and animations; ignored once the window is dismissed,
     * so a running animation never touches a removed view.
     */
    void updateLocation(int x, int y) {
        if (!isShowing()) {
            return;
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mWindowManager.updateViewLayout(mRootView, mLayoutParams);
    }

    /**
     * getX and getY return the last requested position held in the layout params.
     */
    int getX() {
        return mLayoutParams.x;
    }

    int getY() {
        return mLayoutParams.y;
    }

    /**
     * The listener fires only when a view was actually removed; a repeated call only clears the
     * pending render message.
     */
    public void dismiss() {
        if (mShowing) {
            mWindowManager.removeView(mRootView);
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(this);
            }
        }
        mHandler.removeMessages(MSG_START_RENDER);
        mShowing = false;
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against views looked up on each click; a click on the mask view
        // opens the game full screen.
        if (v == mRootView.findViewById(R.id.window_close)) {
            quitLp();
        } else if (v == mRootView.findViewById(R.id.mask_view)) {
            toFullscreen();
        } else if (v == mRootView.findViewById(R.id.window_audio)) {
            toggleAudioMute();
        }
    }

    /**
     * Releases through YiKeProxyManager, removes the window (which fires the dismiss listener),
     * and then releases this window's own instance.
     */
    private void quitLp() {
        YiKeProxyManager.realYiKeRelease();
        dismiss();
        mYiKe.release();
    }

    /**
     * Detaches rendering and unmutes the session before removing the window, then launches
     * GameActivity with the launchFromSWindow extra set.
     */
    void toFullscreen() {
        mYiKe.setRenderTarget(null);
        mYiKe.setAudioMute(false);
        dismiss();
        toMainActivity(mContext);
    }

    /**
     * Unlike quitLp, this only detaches rendering and removes the window; the YiKe session is not
     * released.
     */
    public void close() {
        mYiKe.setRenderTarget(null);
        dismiss();
    }

    private static void toMainActivity(Context context) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, GameActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mainIntent.putExtra("launchFromSWindow", true);
        context.startActivity(mainIntent);
    }

    /**
     * Applies the persisted mute flag to both the session and the button icon each time rendering
     * starts.
     */
    private void initAudio() {
        ImageView audio = mRootView.findViewById(R.id.window_audio);
        if (isAudioMute()) {
            mYiKe.setAudioMute(true);
            audio.setImageResource(R.drawable.yike_ic_window_mute);
        } else {
            mYiKe.setAudioMute(false);
            audio.setImageResource(R.drawable.yike_ic_window_audio);
        }
    }

    /**
     * Flips the persisted flag, the icon and the session mute together, so the next render pass
     * restores the same state.
     */
    private void toggleAudioMute() {
        ImageView audio = mRootView.findViewById(R.id.window_audio);
        if (isAudioMute()) {
            audio.setImageResource(R.drawable.yike_ic_window_audio);
            mYiKe.setAudioMute(false);
            SPUtils.getInstance().put("window_audio_mute", false);
        } else {
            audio.setImageResource(R.drawable.yike_ic_window_mute);
            mYiKe.setAudioMute(true);
            SPUtils.getInstance().put("window_audio_mute", true);
        }
    }

    private boolean isAudioMute() {
        return SPUtils.getInstance().getBoolean("window_audio_mute");
    }

    public interface OnDismissListener {
        void onDismiss(GameFloatWindow window);
    }
}
