/*
 * Shows one download's progress and status in a layout whose children, a mask view and three text
 * views, are looked up in onFinishInflate. setPercent, onRefreshUI and themeUpdate therefore need
 * the view to have been inflated from XML with those ids. mState is shared: onRefreshUI sets it,
 * setPercent reads it and may promote it, and onClick uses it to choose the Listener callback. The
 * show* methods pass a fixed state to onRefreshUI.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telderex.micro.R;

/**
 * 显示下载进度与状态的进度条
 */
public class QueueDownloadProgressBar extends FrameLayout implements View.OnClickListener {
    // 下载状态
    public static final int STATE_DOWNLOADING = 1;
    /**
     * The public states can be passed to onRefreshUI from outside; the private ones below are
     * reached through the show* methods or by passing their numbers directly.
     */
    public static final int STATE_PAUSED = 2;
    // 已下载待安装
    private static final int STATE_COMPLETE = 3;
    // 已下载已安装
    private static final int STATE_INSTALLED = 4;
    // 已下载待重启
    private static final int STATE_RESTART = 5;
    // 已下载待清除
    private static final int STATE_GO_CLEAR = 6;
    // 解压中
    private static final int STATE_DECOMPRESS = 7;

    /**
     * Initial state; setPercent moves it to STATE_DOWNLOADING on the first progress update.
     */
    private static final int STATE_NO_START = 0;

    private TextView mStateText;
    private TextView mPercentText;
    private TextView mFinishedText;
    private MaskView mMaskView;
    private View mRootView;

    private int mState = STATE_NO_START;

    private Listener mListener;

    public QueueDownloadProgressBar(Context context) {
        super(context);
        init();
    }

    public QueueDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QueueDownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setRootView(View rootView) {
        mRootView = rootView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMaskView = findViewById(R.id.mask_view);
        mStateText = findViewById(R.id.state_text);
        mStateText.setOnClickListener(this);
        mPercentText = findViewById(R.id.percent_text);
        mPercentText.setOnClickListener(this);
        mFinishedText = findViewById(R.id.complete);
        mFinishedText.setOnClickListener(this);
    }

    /**
     * 更新下载百分比
     *
     * @param offset
     */
    public void setPercent(float offset) {
        // Only the upper bound is clamped; values below 0 pass through unchanged.
        if (offset >= 100) {
            offset = 100;
        }
        // 更新进度条前，确保状态正常
        if (STATE_NO_START == mState) {
            mState = STATE_DOWNLOADING;
        }
        // 只有非下载完成的时候，才进行更新
        if (mState < STATE_COMPLETE || mState > STATE_DECOMPRESS) {
            mMaskView.setOffset(offset);
            mStateText.setVisibility(View.VISIBLE);
            mStateText.setText(R.string.yike_dialog_downloading);
            mPercentText.setVisibility(View.VISIBLE);
            // The float is concatenated as it is, so 42.5 shows "42.5%" and 100 shows "100.0%".
            mPercentText.setText(offset + "%");
            mFinishedText.setVisibility(View.GONE);
        }
    }

    /**
     * @param state
     */
    public void onRefreshUI(int state, Bundle objs) {
        // The state is stored before branching, so an unknown value still becomes mState even
        // though it then changes no views.
        mState = state;
        if (STATE_NO_START == state) {
            mStateText.setVisibility(View.VISIBLE);
            mStateText.setText(R.string.yike_dialog_wait_downloading);
        } else if (STATE_DOWNLOADING == state) {
            mStateText.setVisibility(View.VISIBLE);
            mStateText.setText(R.string.yike_dialog_downloading);
        } else if (STATE_PAUSED == state) {
            // 暂停时不更新界面
        } else if (STATE_COMPLETE == state) {
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);
            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_dialog_download_progress_install);
            // Finished states set the mask to 100 so the bar looks full regardless of the last
            // percent received.
            mMaskView.setOffset(100f);
        } else if (STATE_INSTALLED == state) {
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);
            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_dialog_download_progress_open);
            mMaskView.setOffset(100f);
        } else if (STATE_RESTART == state) {
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);
            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_dialog_res_download_restart);
            mMaskView.setOffset(100f);
        } else if (STATE_GO_CLEAR == state) {
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);
            mFinishedText.setVisibility(VISIBLE);
            // Unlike the other finished states, STATE_GO_CLEAR leaves the mask offset where it
            // was.
            mFinishedText.setText(R.string.yike_dialog_go_clear);
        } else if (STATE_DECOMPRESS == state) {
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);
            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_dialog_download_tips_decompress);
            mMaskView.setOffset(100f);
        }
    }

    /**
     * 显示完成字样
     */
    public void showDownloadComplete() {
        onRefreshUI(STATE_COMPLETE, null);
    }

    /**
     * 显示安装成功字样
     */
    public void showInstalled() {
        onRefreshUI(STATE_INSTALLED, null);
    }

    public void showResComplete() {
        onRefreshUI(STATE_RESTART, null);
    }

    public void showGoClear() {
        onRefreshUI(STATE_GO_CLEAR, null);
    }

    public void themeUpdate () {
        // Delegates to MaskView, so it needs onFinishInflate to have run.
        mMaskView.themeUpdate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d("Downloader", "onClick mState：" + mState);
        // Only the completion text triggers a callback; clicks on the state and percent texts are
        // logged and otherwise ignored. In STATE_DECOMPRESS or any downloading state, tapping the
        // completion text does nothing either.
        if (id == R.id.complete) {
            if (mListener != null) {
                if (mState == STATE_COMPLETE) {
                    mListener.onToInstall();
                } else if (mState == STATE_INSTALLED) {
                    mListener.onToLocalApk();
                } else if (mState == STATE_RESTART) {
                    mListener.onRestart();
                } else if (mState == STATE_GO_CLEAR) {
                    mListener.onGoClear();
                }
            }
        }
    }

    /**
     * Callbacks for the host; within this class only the four completion actions are invoked, all
     * from onClick.
     */
    public interface Listener {
        void onPause();

        void onResume();

        void onToInstall();

        void onToLocalApk();

        void onRestart();

        void onGoClear();

    }

}
