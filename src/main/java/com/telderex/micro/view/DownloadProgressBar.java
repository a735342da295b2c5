/*
 * Download and install action bar driven by a numbered UI state from 0 to 7 that sets which of its
 * icon, label, percent text, finished label and two tip views are visible and what they show.
 * Tapping the icon, label or percent text switches between states 1 and 2 (or from 0 to 1) and
 * calls the Listener's pause or resume; tapping the finished label calls one Listener action
 * chosen by states 3 to 6. The last percent, speed, sizes and needSize are kept in mBundle, so
 * getCurrentUiState and getCurrentUiParam let a caller restore the bar. setRootView must run
 * before setDownloadInfo in state 1 or onRefreshUI with any state but 0, because the tip views
 * come from it.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.StringUtils;
import com.telderex.micro.R;
import com.telderex.micro.analytics.EventAnalyticsUtil;

public class DownloadProgressBar extends FrameLayout implements View.OnClickListener {
    private ImageView mStateImg;
    private TextView mStateText;
    private TextView mPercentText;
    private MaskView mMaskView;
    private TextView mFinishedText;
    /**
     * Starts at 0; only onRefreshUI and setPercent change it, and only to values 0 to 7.
     */
    private int mState = 0;
    /**
     * Never cleared, so values from earlier states remain alongside newer ones.
     */
    private Bundle mBundle;

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public DownloadProgressBar(Context context) {
        super(context);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBundle = new Bundle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMaskView = findViewById(R.id.mask_view);

        mStateImg = findViewById(R.id.state_img);
        mStateText = findViewById(R.id.state_text);
        mStateImg.setOnClickListener(this);
        mStateText.setOnClickListener(this);

        mPercentText = findViewById(R.id.percent_text);
        mPercentText.setOnClickListener(this);

        mFinishedText = findViewById(R.id.complete);
        mFinishedText.setOnClickListener(this);

    }

    public void setPercent(float percent) {
        // Stored before clamping, so the bundle keeps a raw 104.5 while the bar shows 100.
        mBundle.putFloat("percent", percent);
        if (percent >= 100) {
            percent = 100;
        }
        // A late update after the download finished (states 3 to 7) leaves the finished UI.
        if (mState >= 3) {
            return;
        }
        // Every other progress update forces the downloading state, even if the UI showed paused.
        mState = 1;
        mMaskView.setOffset(percent);
        mStateImg.setVisibility(View.VISIBLE);
        mStateText.setVisibility(View.VISIBLE);
        mStateImg.setImageResource(R.drawable.yike_ic_pause);
        mStateText.setText(R.string.yike_dl_state_pause);

        mPercentText.setVisibility(View.VISIBLE);
        // String.valueOf on a float always shows a decimal part, e.g. "42.5%" or "100.0%".
        mPercentText.setText(String.valueOf(percent) + "%");

        mFinishedText.setVisibility(View.GONE);
    }

    private TextView mLeftTip;
    private TextView mRightTip;

    public void setDownloadInfo(int speed, long totalSize, long currentSize) {
        // Values are stored in every state, but the tips change only while downloading.
        mBundle.putInt("speedKbps", speed);
        mBundle.putLong("totalSize", totalSize);
        mBundle.putLong("currentSize", currentSize);

        if (mState == 1) {
            // A zero speed or zero current size leaves that tip as it was.
            if (speed != 0) {
                mLeftTip.setVisibility(VISIBLE);
                mLeftTip.setText(StringUtils.getTrafficStr(speed));
            }

            if (currentSize != 0) {
                mRightTip.setVisibility(VISIBLE);
                mRightTip.setText(getContext().getString(R.string.yike_total_current_size, FileUtil.getFormatStr(currentSize), FileUtil.getFormatStr(totalSize)));
            }
        }
    }

    /**
     * info is read only for state 6, where it must not be null; the other states accept null, as
     * onClick passes. A value outside 0 to 7 changes nothing, not even mState.
     */
    public void onRefreshUI(int state, Bundle info) {
        if (state == 0) {
            // Changes only the icon and label, leaving visibility and the mask as they were.
            mState = state;
            mStateImg.setImageResource(R.drawable.yike_ic_pause);
            mStateText.setText(R.string.yike_wait_downloading);
        } else if (state == 1) {
            mState = state;
            mStateImg.setImageResource(R.drawable.yike_ic_pause);
            mStateImg.setVisibility(VISIBLE);             // 下载中，只有一个暂停的按钮
            mStateText.setText(R.string.yike_dl_state_pause);
            mStateText.setVisibility(VISIBLE);

            mFinishedText.setVisibility(GONE);

            // Both tips are hidden here; the next setDownloadInfo with non-zero values shows them
            // again.
            mLeftTip.setVisibility(INVISIBLE);
            mRightTip.setVisibility(INVISIBLE);

        } else if (state == 2) {
            mState = state;
            mStateImg.setImageResource(R.drawable.yike_ic_continue);          // 暂停时，1：继续按钮，2：进度%，3：继续，4：提示信息（已暂停）
            mStateImg.setVisibility(VISIBLE);
            mStateText.setText(R.string.yike_dl_state_continue);
            mStateText.setVisibility(VISIBLE);

            mFinishedText.setVisibility(GONE);
            mLeftTip.setVisibility(VISIBLE);
            mLeftTip.setText(R.string.yike_download_tips_paused);
            mRightTip.setVisibility(INVISIBLE);
        } else if (state == 3) {
            mState = state;
            mStateImg.setVisibility(GONE);              // 安装中只有一个“安装”
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);

            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_download_progress_install);

            mLeftTip.setVisibility(INVISIBLE);
            mRightTip.setVisibility(INVISIBLE);
            mMaskView.setOffset(100);
        } else if (state == 4) {
            mState = state;
            mStateImg.setVisibility(GONE);               // 安装后，只有一个“打开”按钮
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);

            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_download_progress_open);

            mLeftTip.setVisibility(INVISIBLE);
            mRightTip.setVisibility(INVISIBLE);
            mMaskView.setOffset(100);
        } else if (state == 5) {
            mState = state;
            mStateImg.setVisibility(GONE);              // 安装失败，只有一个“重新下载”按钮，1.还有时间图片不显示，2.有下载完成的提示
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);

            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_res_download_restart);

            mLeftTip.setVisibility(VISIBLE);
            mLeftTip.setText(R.string.yike_download_tips_finished_one);

            mRightTip.setVisibility(INVISIBLE);
            mMaskView.setOffset(100);
        } else if (state == 6) {
            mState = state;
            mStateImg.setVisibility(GONE);
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);

            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_go_clear);

            mLeftTip.setVisibility(VISIBLE);
            String needSize = info.getString("needSize");

            // A missing or empty size becomes "", leaving the tip's placeholder empty.
            if (TextUtils.isEmpty(needSize)) {
                needSize = "";
            }

            mLeftTip.setText(getResources().getString(R.string.yike_go_clear_tip, needSize));

            mRightTip.setVisibility(INVISIBLE);

            // Saved so a restored bar can show the same size.
            mBundle.putString("needSize", needSize);
        } else if (state == 7) {
            mState = state;
            mStateImg.setVisibility(GONE);
            mStateText.setVisibility(GONE);
            mPercentText.setVisibility(GONE);

            mFinishedText.setVisibility(VISIBLE);
            mFinishedText.setText(R.string.yike_download_tips_decompress);

            mLeftTip.setVisibility(INVISIBLE);
            mRightTip.setVisibility(INVISIBLE);
            mMaskView.setOffset(100);
        }
    }

    public int getCurrentUiState() {
        return mState;
    }

    public Bundle getCurrentUiParam() {
        return mBundle;
    }

    public interface Listener {

        void onRestart();

        void onPause();

        void onResume();

        void onToInstall();

        void onToLocalApk();

        void onGoClear();
    }

    /**
     * The tips are looked up through this view, not this bar, so they can sit outside the bar.
     */
    public void setRootView(View rootView) {
        mLeftTip = rootView.findViewById(R.id.action_tips);
        mRightTip = rootView.findViewById(R.id.tv_right_tip);
    }

    public void themeUpdate() {
        mMaskView.themeUpdate();
    }

    public void setNonPauseMode() {
        isNonPauseMode = true;
    }

    /**
     * Once set, it is never cleared here; it blocks only the pause and resume taps, not the
     * finished label.
     */
    private boolean isNonPauseMode;   // 外界设置为非暂停模式，特殊处理的

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.state_text || id == R.id.state_img || id == R.id.percent_text) {
            if (isNonPauseMode) {
                return;
            }
            // The bar switches to paused before the listener hears of it, and the analytics event
            // is logged even without a listener.
            if (mState == 1) {
                onRefreshUI(2, null);
                EventAnalyticsUtil.onTouchPauseDownload();
                if (mListener != null) {
                    mListener.onPause();
                }
            } else if (mState == 2 || mState == 0) {
                onRefreshUI(1, null);
                EventAnalyticsUtil.onTouchResumeDownload();
                if (mListener != null) {
                    mListener.onResume();
                }
            }
        } else if (id == R.id.complete) {
            // State 7 has no action, so taps on the finished label are ignored there.
            if (mListener != null) {
                if (mState == 3) {
                    mListener.onToInstall();
                } else if (mState == 4) {
                    mListener.onToLocalApk();
                } else if (mState == 5) {
                    mListener.onRestart();
                } else if (mState == 6) {
                    mListener.onGoClear();
                }
            }
        }
    }
}
