/*
 * Drives the game screen. It shows a splash fade and a loading panel, then swaps in the streamed
 * game view once the presenter reports that rendering has started. The presenter calls in through
 * GameContract.View to report loading text, queue state, stream stats, download, unpack and
 * install progress, and to open dialogs. Taps in the float menu and in the download dialog go back
 * to the presenter or to the install and launch helpers. setPresenter must run before
 * onViewCreated, because onViewCreated calls mPresenter.start(). The host activity is cast to
 * FloatMenuSet in onCreate and to GameActivity for the one-time install prompts. The static
 * YiKeUtil.isFullDownload flag decides whether progress goes to the full-download overlay or to
 * the float menu and dialog.
 */
package com.telderex.micro.launch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.NetworkUtil;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.SPUtils;
import com.ralmevex.common.utils.StringUtils;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.entity.FeatureConfig;
import com.telderex.micro.R;
import com.telderex.micro.analytics.EventAnalyticsUtil;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.base.MicroKitApp;
import com.telderex.micro.base.YiKeProxyManager;
import com.telderex.micro.config.PreferenceConfigCenter;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.dialog.VrDownloadDialog;
import com.telderex.micro.dialog.base.VrAlertDialog;
import com.telderex.micro.diff.DiffFeature;
import com.telderex.micro.tools.ApkUtils;
import com.telderex.micro.upgrade.VersionUpgradeManager;
import com.telderex.micro.view.HorizontalProgressBar;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.YiKeProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Plays three roles: the presenter's view (GameContract.View), the receiver of float-menu actions
 * (FloatMenuRequest) and the source of config values such as the float button URL (DataProvider).
 * Most presenter calls are passed on to mFloatMenuSet as well, so the activity's float menu and
 * this fragment's own widgets show the same state.
 */
public class GameFragment extends Fragment implements GameContract.View, FloatMenuRequest, DataProvider {
    private static final String TAG = "GameFragment";

    private TextView mLoadingTv;
    private ProgressBar mLoadingProgressBar;
    private View mLoadingProgressLayout;
    private TextView mLoadingPercentText;
    private TextView mVersionTv;
    private TextView mGameStatusTv;
    private TextView mProgressTv;
    private TextView mStreamInfoTv;
    private TextView mTvDownInfo;
    private View mLoadingLayout;
    private View mRootView;
    private TextView mTvLeftTip;
    private TextView mTvRightTip;
    /**
     * Set through setPresenter by whoever builds this fragment. Lifecycle callbacks, quitGame and
     * every float-menu action use it without a null check, so it must be set before the view is
     * created.
     */
    private GameContract.Presenter mPresenter;

    /**
     * These two tips and mHpFullDownload stay null until onFullDownload binds them. The progress
     * and completion methods therefore check them for null before writing.
     */
    private TextView mTvFullDownloadLeftTip;
    private TextView mTvFullDownloadRightTip;
    private HorizontalProgressBar mHpFullDownload;

    /**
     * Path of the last downloaded APK, stored by showDownloadComplete. onRequestInstall reads it
     * and passes it on as is, so it may be null if no download has finished yet.
     */
    private String mApkLocalPath;
    /**
     * Package name reported by showInstalled. onRequestLocalApk uses it to launch the installed
     * game.
     */
    private String mGameApkPkgName;
    /**
     * The host activity, cast in onCreate. It receives most status updates and also shows or hides
     * the float button.
     */
    private FloatMenuSet mFloatMenuSet;
    /**
     * Becomes true in showRenderView and is never reset. updateFloatFabVisibility does nothing
     * until it is true, so a feature config that arrives early has no effect until rendering
     * starts.
     */
    private boolean mRenderStarted;
    /**
     * Latest config from setFeatureConfig. Every reader checks it for null and falls back to the
     * default: cloud wording, float button shown, no custom full-download background.
     */
    private FeatureConfig mFeatureConfig;
    /**
     * The last popup made by showDownloadPopup. showQueueDownload uses it to put that popup back
     * on top of the download dialog.
     */
    private VrAlertDialog mDownloadPopup;

    /**
     * True from onViewCreated until the first onStop. onStart uses it so that toggle_foreground is
     * sent only when the screen returns, not on the first start.
     */
    private boolean isFirstStart;
    /**
     * Holds the last back-guide dialog so that showBackGuide does not open a second copy while one
     * is still showing.
     */
    private VrAlertDialog mBackGuideAlert;
    /**
     * True means the stream info line stays hidden. It may be set by onNetStateChanged before the
     * view exists, and onViewCreated then applies it.
     */
    private boolean mNetStateHide;
    /**
     * Requests wait here until a permission result names one of their permissions. See
     * onRequestPermissionsResult for how results are matched.
     */
    private final List<PermissionRequest> mPermissionRequests = new ArrayList<>();
    /**
     * Built on the first showNetworkUnstable call and reused after that, so repeated reports never
     * stack dialogs.
     */
    private VrAlertDialog mNetworkUnstableDialog;
    /**
     * Built in onViewCreated. Its listener sends install, launch, restart and clear actions back
     * into this fragment.
     */
    private VrDownloadDialog mDownloadDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails at once with ClassCastException if the host activity does not implement
        // FloatMenuSet, so the mismatch shows here rather than on a later status update.
        mFloatMenuSet = (FloatMenuSet) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params of the XML root are dropped. The fragment
        // container that attaches the returned view sets the real ones.
        mRootView = inflater.inflate(R.layout.yike_activity_game_layout, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingTv = view.findViewById(R.id.loading_text);
        mVersionTv = view.findViewById(R.id.loading_version);
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        mLoadingProgressBar = view.findViewById(R.id.loading_progress);
        mLoadingPercentText = view.findViewById(R.id.percent);
        mLoadingProgressLayout = view.findViewById(R.id.loading_progress_container);
        mGameStatusTv = view.findViewById(R.id.game_status);
        mProgressTv = view.findViewById(R.id.progress);
        mStreamInfoTv = view.findViewById(R.id.streamInfo);
        // Applies a hide choice that onNetStateChanged may have recorded before this view existed.
        mStreamInfoTv.setVisibility(mNetStateHide ? View.GONE : View.VISIBLE);
        mTvDownInfo = view.findViewById(R.id.tv_down_info);
        // The download debug line is visible only in debug builds. showDownInfo follows the same
        // rule when it writes text.
        mTvDownInfo.setVisibility(GConfig.isDebug() ? View.VISIBLE : View.GONE);
        // The dialog is built before bindThemeColor runs, so the themeUpdate call inside
        // bindThemeColor reaches it.
        mDownloadDialog = new VrDownloadDialog(getActivity());
        mDownloadDialog.setOnActionListener(mDownloadListener);

        mTvLeftTip = view.findViewById(R.id.tv_left_tip);
        mTvRightTip = view.findViewById(R.id.tv_right_tip);

        ImageView ivSplashAnim = view.findViewById(R.id.iv_splash_anim);
        // Only the exact LANDSCAPE constant gets the landscape image. Every other requested
        // orientation, including sensor-landscape or unspecified, shows the portrait image.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ivSplashAnim.setImageResource(R.mipmap.yike_ic_loading_bg);
        } else {
            ivSplashAnim.setImageResource(R.mipmap.yike_ic_loading_bg_port);
        }
        // The splash fades by itself. The progress width, theme colours and background are applied
        // before presenter.start, so the first status update lands on a finished layout.
        startSplashAnim(ivSplashAnim);
        setLoadingProgressWidth();
        bindThemeColor();
        initView();

        // Passing null makes loadingCoverImage load the cover URL cached in preferences, if there
        // is one, until a feature config brings its own URL.
        loadingCoverImage(null);
        isFirstStart = true;
        // Starts the presenter. It then calls back into the show/update methods below, so every
        // view field must already be bound at this point.
        mPresenter.start();
    }

    private void initView() {
        // Zero means no background resource is configured, and the layout keeps its XML
        // background.
        if (PreferenceConfigCenter.getLoadBackground() != 0) {
            mLoadingLayout.setBackgroundResource(PreferenceConfigCenter.getLoadBackground());
        }
    }

    private void startSplashAnim(View view) {
        // Alpha goes from 1 to 0. It starts after a 1200 ms delay and runs for 800 ms, so the
        // splash is gone about 2000 ms after the view is created.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0f);
        animator.setStartDelay(1200);
        animator.setDuration(800);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE at the end takes the fully transparent image out of drawing and
                // layout, so it no longer covers the loading panel.
                view.setVisibility(View.GONE);
            }
        });
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            view.setAlpha(value);
        });
        animator.start();
    }

    private void loadingCoverImage(@Nullable String url) {
        // The tag holds the URL of the background that was last applied. It is set only after
        // Glide delivers the image, so two calls with the same URL during one load both start a
        // load.
        Object tag = mLoadingLayout.getTag();
        // With an empty URL the preference value is used and the tag check is skipped, so the
        // cached image is loaded again on every such call.
        if (TextUtils.isEmpty(url)) {
            url = SPUtils.getInstance().getString("loadingImageUrl");
        } else {
            if (tag != null && TextUtils.equals((String) tag, url)) {
                return;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // A copy is needed because url is reassigned above, and the anonymous target can only
            // capture an effectively final variable.
            String finalUrl = url;
            // The URL is trimmed only for loading. The tag keeps the untrimmed string, and the
            // next duplicate check compares against that.
            Glide.with(getActivity())
                    .load(url.trim())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            LogUtil.d(TAG, "loadingCoverImage onResourceReady");
                            mLoadingLayout.setBackground(resource);
                            mLoadingLayout.setTag(finalUrl);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            LogUtil.d(TAG, "loadingCoverImage onLoadCleared");
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart..");
        // false here means an onStop has already happened, so the screen is coming back from the
        // background.
        if (!isFirstStart) {
            EventTrack.event("toggle_foreground");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume..");
        mPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause..");
        mPresenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop..");
        // Cleared on the first stop. From then on every onStart counts as a return to the
        // foreground.
        isFirstStart = false;
        EventTrack.event("toggle_background");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy..");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPresenter.onConfigurationChanged(newConfig);
        // The progress width depends on the requested orientation, so it is worked out again after
        // every configuration change.
        setLoadingProgressWidth();
    }

    @Override
    public void setPresenter(GameContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void addGameView(@NonNull FrameLayout gameLayout) {
        FrameLayout viewWrap = mRootView.findViewById(R.id.game_render_view);
        // The game surface fills the render container. removeGameView clears all children of the
        // same container.
        viewWrap.addView(gameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getGameView() {
        return mRootView.findViewById(R.id.game_render_view);
    }

    @Override
    public void removeGameView() {
        FrameLayout viewWrap = mRootView.findViewById(R.id.game_render_view);
        viewWrap.removeAllViews();
    }

    @Override
    public void showLoading() {
        // Uses the non-cloud wording only when a config exists and asks to hide cloud content. A
        // null config gives the cloud loading text.
        mLoadingTv.setText(mFeatureConfig != null && mFeatureConfig.isHideCloudContent() ? R.string.yike_loading_text_loadgame : R.string.yike_cloud_loading_text_loadgame);
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Builds a string such as "version: 1.2_3.0_4.1" from the app version and the two SDK
        // version properties. If the app version is empty, the string becomes "version: 3.0_4.1".
        StringBuilder sb = new StringBuilder();
        sb.append("version: ");
        String versionName = PackageUtil.getVersionName(getActivity());
        if (!TextUtils.isEmpty(versionName)) {
            sb.append(versionName).append("_");
        }
        sb.append(YiKeProperties.getString("yike_sdk_version"))
                .append("_")
                .append(YiKeProperties.getString("lpsdk_version"));
        mVersionTv.setText(sb.toString());
    }

    @Override
    public void showRenderView() {
        mLoadingLayout.setVisibility(View.GONE);
        // The flag must be set before updateFloatFabVisibility, or that method does nothing. This
        // call is what finally applies a feature config that arrived early.
        mRenderStarted = true;
        updateFloatFabVisibility();
        mFloatMenuSet.showRenderView();
        int cutoutHeight = YiKeProperties.getInt("cutoutHeight");
        // isAdded guards getResources, which throws when the fragment is detached. The margin
        // moves the stream info line below the cutout, and only in portrait.
        if (cutoutHeight != 0 && isAdded()) {
            Configuration configuration = getResources().getConfiguration();
            boolean isPort = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            if (isPort) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mStreamInfoTv.getLayoutParams();
                layoutParams.topMargin = cutoutHeight;
            }
        }
    }

    @Override
    public void updateLoadingStatus(String msg) {
        // Messages that contain the queue keyword also go to the float menu's queue text. The
        // loading text is updated in every case.
        if (msg.contains(getString(R.string.yike_queue_status_keyword))) {
            mFloatMenuSet.showQueueText(msg);
        }
        mLoadingTv.setText(msg);
    }

    @Override
    public void showQueueing() {
    }

    @Override
    public void showIdleAlert() {
        VrAlertDialog idleAlert = new VrAlertDialog(getActivity());
        idleAlert.setMessage(getString(R.string.yike_alert_idle));
        // The continue button has an empty handler, so choosing it only closes the alert and the
        // session goes on.
        idleAlert.setPositiveButton(getString(R.string.yike_alert_btn_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        idleAlert.setNegativeButton(getString(R.string.yike_alert_btn_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGame();
            }
        });
        idleAlert.show();
    }

    @Override
    public void showIdleTimeout() {
        VrAlertDialog idleAlert = new VrAlertDialog(getActivity());
        idleAlert.setMessage(getString(R.string.yike_alert_no_action_quit));
        idleAlert.setConfirmButton(getString(R.string.yike_alert_btn_restart_game), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the session first and then asks the app to reopen its launcher activity
                // after a short delay.
                quitGame();
                MicroKitApp.restartLauncherActivityDelay(150);
            }
        });
        idleAlert.show();
    }

    @Override
    public void showQueueDownload(String progress) {
        // If the download popup is open, it is closed and shown again after the download dialog,
        // so it stays on top. For example: popup open, so it is dismissed, the dialog shows, then
        // the popup shows again above it.
        boolean needRestoreDownloadPopup = false;
        if (mDownloadPopup != null && mDownloadPopup.isShowing()) {
            needRestoreDownloadPopup = true;
            mDownloadPopup.dismiss();
        }
        mDownloadDialog.setMessage(progress);
        mDownloadDialog.show();
        if (needRestoreDownloadPopup) {
            mDownloadPopup.show();
        }
    }

    @Override
    public void hideQueueDownload() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
        }
    }

    @Override
    public void screenRotate(int i) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 0 asks for landscape and 1 for portrait. Any other value leaves the orientation
        // unchanged.
        if (i == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (i == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void showQuitAlert(String msg) {
        VrAlertDialog quitAlert = new VrAlertDialog(getActivity());
        quitAlert.setMessage(msg);
        quitAlert.setConfirmButton(getString(R.string.yike_alert_btn_iknow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGame();
            }
        });
        quitAlert.show();
    }

    @Override
    public void showDownloadPopup() {
        // A new popup is built on every call, and the field then points to the newest one.
        mDownloadPopup = new VrAlertDialog(getActivity());
        mDownloadPopup.setMessage(getString(R.string.yike_download_now_confirm));
        mDownloadPopup.setPositiveButton(getString(R.string.yike_download_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDownloadPopupStart();
            }
        });
        mDownloadPopup.setNegativeButton(getString(R.string.yike_alert_btn_quitgame), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGame();
            }
        });
        mDownloadPopup.show();
    }

    @Override
    public void showStartFail(String error) {
        mFloatMenuSet.showStartFail(error);
    }

    @Override
    public void showDownloadComplete(final String path, int showLocation, final int mustInstall,
                                     final int delayMinutes) {
        // In full-download mode the overlay bar and its text are forced to 100% first.
        if (YiKeUtil.isFullDownload) {
            if (mHpFullDownload != null) {
                mHpFullDownload.setProgress(100);
            }
            if (mTvFullDownloadRightTip != null) {
                mTvFullDownloadRightTip.setText(getString(R.string.yike_progress_text, 100f));
            }
        }
        mFloatMenuSet.showDownloadComplete();
        if (mDownloadDialog != null) {
            mDownloadDialog.showDownloadComplete();
        }
        // Stored before the duplicate check, so onRequestInstall from the float menu or dialog
        // still gets the newest path when the prompt is suppressed.
        mApkLocalPath = path;
        //不能重复请求
        if (!YiKeUtil.isFullDownload) {
            // The flag lives on GameActivity. The first completion sets it, and later completions
            // return before any prompt is scheduled. Full downloads skip this check, so each one
            // reaches the alert.
            GameActivity gameActivity = (GameActivity) getActivity();
            if (gameActivity != null) {
                if (gameActivity.mHasShowRequestInstall) {
                    return;
                }
                gameActivity.mHasShowRequestInstall = true;
            }
        }
        // showLocation: 1 dialog, 2 toast, 3 nothing, 4 float tips, 5 install directly
        AppExecutors.mainThread().execute(() -> {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // A full download always gets the dialog, whatever showLocation says.
            if (YiKeUtil.isFullDownload || showLocation == 1) {
                VrAlertDialog finishDloadAlert = new VrAlertDialog(getActivity());
                finishDloadAlert.setMessage(getString(R.string.yike_downloaded_alert_text));
                // A two-button dialog (continue or install) appears only for normal downloads with
                // mustInstall not equal to 2. Otherwise there is a single install button.
                if (!YiKeUtil.isFullDownload && mustInstall != 2) {
                    finishDloadAlert.setNegativeButton(getString(R.string.yike_alert_btn_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    finishDloadAlert.setPositiveButton(getString(R.string.yike_alert_btn_to_install), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toInstallApk(getActivity(), path);
                        }
                    });
                } else {
                    finishDloadAlert.setConfirmButton(getString(R.string.yike_alert_btn_to_install), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toInstallApk(getActivity(), path);
                        }
                    });
                    // In full-download mode the alert is set with setNoDismiss(true), so the
                    // install choice is the way forward.
                    if (YiKeUtil.isFullDownload) {
                        finishDloadAlert.setNoDismiss(true);
                    }
                }
                finishDloadAlert.show();
            } else if (showLocation == 2) {
                Toast.makeText(getActivity(), R.string.yike_downloaded_alert_text, Toast.LENGTH_LONG).show();
            } else if (showLocation == 4) {
                mFloatMenuSet.showFloatTips(false);
            } else if (showLocation == 5) {
                toInstallApk(getActivity(), path);
            }
        }, delayMinutes * 60 * 1000);
    }

    public void onRequestDownNowComplete() {

    }

    @Override
    public void showDownloadProgress(float progress, boolean isAlert) {
        // In full-download mode only the overlay changes. The bar gets the value cast to int,
        // which truncates (57.9 → 57), while the text formats the float itself.
        if (YiKeUtil.isFullDownload) {
            if (mHpFullDownload != null) {
                mHpFullDownload.setProgress((int) progress);
            }
            if (mTvFullDownloadRightTip != null) {
                mTvFullDownloadRightTip.setText(getString(R.string.yike_progress_text, progress));
            }
        } else {
            // isAlert only switches the visibility of the progress text. The text is rewritten
            // every time, so it is current whenever it shows.
            if (isAlert) {
                mProgressTv.setVisibility(View.VISIBLE);
            } else {
                mProgressTv.setVisibility(View.GONE);
            }
            mProgressTv.setText(getString(R.string.yike_progress_text, progress));
            mFloatMenuSet.showDownloadProgress(progress);
            if (mDownloadDialog != null) {
                mDownloadDialog.showDownloadProgress(progress);
            }
        }
    }

    @Override
    public void showDownloadInfo(int speed, long allSize, long downloadSize) {
        // In full-download mode the overlay text takes three formatted parts: speed, bytes
        // downloaded so far and total size. The string resource depends on whether portrait is
        // requested. Otherwise the raw numbers go to the float menu.
        if (YiKeUtil.isFullDownload) {
            if (mTvFullDownloadLeftTip != null) {
                String speedStr = StringUtils.getTrafficStr(speed);
                String leftStr = FileUtil.getFormatStr(downloadSize);
                String totalSize = FileUtil.getFormatStr(allSize);
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mTvFullDownloadLeftTip.setText(getString(R.string.yike_full_download_left_text_port, speedStr, leftStr, totalSize));
                } else {
                    mTvFullDownloadLeftTip.setText(getString(R.string.yike_full_download_left_text, speedStr, leftStr, totalSize));
                }
            }
        } else {
            mFloatMenuSet.showDownloadInfo(speed, allSize, downloadSize);
        }
    }

    @Override
    public void hideDownloadProgress() {
        mProgressTv.setVisibility(View.GONE);
    }

    @Override
    public void showInstalled(final String pkgName) {
        // Stored before the duplicate check, so the float menu's launch-local action keeps working
        // after the prompt has already been shown once.
        mGameApkPkgName = pkgName;
        mFloatMenuSet.showInstalled();
        if (mDownloadDialog != null) {
            mDownloadDialog.showInstalled();
        }
        //不能重复请求
        GameActivity gameActivity = (GameActivity) getActivity();
        // Uses a separate GameActivity flag from the download-complete prompt. Unlike that prompt,
        // it has no full-download exception, so the installed alert appears at most once per
        // activity.
        if (gameActivity != null) {
            if (gameActivity.mHasShowRequestLocal) {
                return;
            }
            gameActivity.mHasShowRequestLocal = true;
        }
        VrAlertDialog finishDloadAlert = new VrAlertDialog(getActivity());
        finishDloadAlert.setMessage(getString(R.string.yike_installed_alert_text));
        finishDloadAlert.setNegativeButton(getString(R.string.yike_installed_alert_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        finishDloadAlert.setPositiveButton(getString(R.string.yike_install_alert_local), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the installed game first and then ends this session.
                toLocalGame(getActivity(), pkgName);
                quitGame();
            }
        });

        finishDloadAlert.show();
    }

    @Override
    public void showResComplete() {
        // Marks the overlay complete in the same way as showDownloadComplete, and then passes the
        // state to the float menu and the download dialog.
        if (YiKeUtil.isFullDownload) {
            if (mHpFullDownload != null) {
                mHpFullDownload.setProgress(100);
            }
            if (mTvFullDownloadRightTip != null) {
                mTvFullDownloadRightTip.setText(getString(R.string.yike_progress_text, 100f));
            }
        }
        mFloatMenuSet.showResComplete();
        if (mDownloadDialog != null) {
            mDownloadDialog.showResComplete();
        }
    }

    @Override
    public void onFloatPanelRefreshUI(int type, Bundle params) {
        mFloatMenuSet.onFloatPanelRefreshUI(type, params);
        if (mDownloadDialog != null) {
            mDownloadDialog.onRefreshUI(type, params);
        }
    }

    @Override
    public void showGameStatus(String msg) {
        // Shows the message as a long toast. The status TextView that hideGameStatus hides is not
        // changed here.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideGameStatus() {
        mGameStatusTv.setVisibility(View.GONE);
    }

    @Override
    public void showStreamInfo(int rtt, int loss, float bitrate, int framerate) {
        // The float menu gets the RTT even when the detailed line is hidden.
        mFloatMenuSet.showStreamInfo(rtt);
        if (!mNetStateHide) {
            mStreamInfoTv.setVisibility(View.VISIBLE);
            // Example: rtt 120, loss 2, bitrate 3.456 gives "…:  120ms    …:  2%    …:  3.46MB/S".
            // Each start offset is taken just before its value is appended, so each span covers
            // only that value. Locale.CHINA fixes the decimal point as '.'.
            String rttStr = rtt + "ms";
            String lossStr = loss + "%";
            String bitrateStr = String.format(Locale.CHINA, "%.2f", bitrate) + "MB/S";
            String framerateStr = String.valueOf(framerate);
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.yike_stream_info_rtt));
            sb.append(":  ");
            int rttStart = sb.length();
            sb.append(rttStr);
            sb.append("    ");
            sb.append(getString(R.string.yike_stream_info_loss));
            sb.append(":  ");
            int lossStart = sb.length();
            sb.append(lossStr);
            sb.append("    ");
            sb.append(getString(R.string.yike_stream_info_speed));
            sb.append(":  ");
            int bitrateStart = sb.length();
            sb.append(bitrateStr);
            SpannableString sp = new SpannableString(sb.toString());
            // An RTT above 100 ms turns red, and exactly 100 keeps the normal colour. Loss turns
            // red above 3, so 3% is still normal. The bitrate always uses the normal colour.
            int rttColor = rtt > 100 ? Color.RED : getResources().getColor(R.color.yike_stream_info_text_color);
            sp.setSpan(new ForegroundColorSpan(rttColor), rttStart, rttStart + rttStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            int lossColor = loss <= 3 ? getResources().getColor(R.color.yike_stream_info_text_color) : Color.RED;
            sp.setSpan(new ForegroundColorSpan(lossColor), lossStart, lossStart + lossStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yike_stream_info_text_color)),
                    bitrateStart,
                    bitrateStart + bitrateStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            mStreamInfoTv.setText(sp);
        }
    }

    @Override
    public void onUserInfo(String userId) {
        mFloatMenuSet.setUserId(userId);
    }

    @Override
    public void showLoadingPercent(int percent, boolean isDown) {
        mLoadingProgressBar.setProgress(percent);
        // The bar moves on every call, but the percent label changes only when isDown is true.
        // Otherwise it keeps its last value.
        if (isDown) {
            mLoadingPercentText.setText(percent + "%");
        }
    }

    @Override
    public void showStorageNotEnough(String msg, boolean quitDirectly) {
        VrAlertDialog alert = new VrAlertDialog(getActivity());
        alert.setMessage(msg);
        alert.setConfirmButton(getString(quitDirectly ? R.string.yike_alert_btn_quit : R.string.yike_alert_btn_iknow), null);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Quitting is tied to dismissal, not to the button. With quitDirectly set, the app
                // quits however the alert closes.
                if (quitDirectly) {
                    quitGame();
                }
            }
        });
        alert.show();
    }

    @Override
    public void setFeatureConfig(FeatureConfig featureConfig) {
        // The float menu receives the config before the field is stored. updateFloatFabVisibility
        // then applies the new config only if rendering has started. A null config does not change
        // the cover image.
        mFloatMenuSet.setFeatureConfig(featureConfig);
        this.mFeatureConfig = featureConfig;
        updateFloatFabVisibility();
        if (featureConfig != null) {
            loadingCoverImage(featureConfig.getLoadingImageUrl());
        }
    }

    @Override
    public void showVersionUpgrade(@Nullable String apkPath) {
        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        alertDialog.setMessage(getString(R.string.yike_alert_version_upgrade));
        alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_continue_game), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setPositiveButton(getString(R.string.yike_alert_btn_upgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The path may be null, as the parameter annotation allows, and it is passed to
                // the upgrade manager unchanged.
                VersionUpgradeManager.toUpgradeAPK(getActivity(), apkPath);
            }
        });
        alertDialog.show();
    }

    @Override
    public void requestPermission(PermissionRequest request) {
        LogUtil.d(TAG, "requestPermission: " + Arrays.toString(request.getPermissions()));
        // The request joins the queue before the system prompt. Below Android M no prompt is made
        // here, so the request stays queued and is never answered by this fragment.
        mPermissionRequests.add(request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 10001 is the request code that onRequestPermissionsResult checks. Results with any
            // other code are ignored.
            requestPermissions(request.getPermissions(), 10001);
        }
    }

    @Override
    public void showGameMaintaining() {
        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        alertDialog.setMessage(getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.yike_alert_game_maintaining_one : R.string.yike_alert_game_maintaining));
        alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_quitgame), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After quitGame, the process kills itself 200 ms later on the main thread, which
                // ends everything it runs.
                quitGame();
                // kill the process shortly after quitting
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 200);
            }
        });
        alertDialog.setPositiveButton(getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.yike_alert_btn_dl_bg_one : R.string.yike_alert_btn_dl_bg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the download to background mode, records the tap and then closes the game
                // screen.
                downloadInBackground();
                quitGame();
            }
        });
        alertDialog.show();
    }

    @Override
    public void showNetworkUnstable() {
        // Built only once. Later calls reuse the same dialog and skip show() while it is already
        // showing.
        if (mNetworkUnstableDialog == null) {
            VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
            alertDialog.setMessage(getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.yike_alert_network_unstable_one : R.string.yike_alert_network_unstable));
            alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_continue), null);
            alertDialog.setPositiveButton(getString(R.string.yike_alert_btn_dl_bg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadInBackground();
                    quitGame();
                }
            });
            mNetworkUnstableDialog = alertDialog;
        }
        if (!mNetworkUnstableDialog.isShowing()) {
            mNetworkUnstableDialog.show();
        }
    }

    @Override
    public void showBackGuide(boolean downloaded, boolean installed, String apkPath, String pkgName) {
        // Stops a second back guide from stacking on one that is still open. A dismissed guide is
        // replaced with a new dialog.
        if (mBackGuideAlert != null && mBackGuideAlert.isShowing()) {
            return;
        }
        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        // The branches are checked in order: installed, then downloaded, then neither. An
        // installed game wins even when downloaded is also true.
        if (installed) {
            alertDialog.setMessage(getString(R.string.yike_installed_alert_text));
            alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_quitgame), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventAnalyticsUtil.onTouchExitGame();
                    quitGame();
                }
            });
            alertDialog.setPositiveButton(getString(R.string.yike_install_alert_local), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toLocalGame(getActivity(), pkgName);
                    quitGame();
                }
            });
        } else if (downloaded) {
            alertDialog.setMessage(getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.yike_downloaded_alert_text_one : R.string.yike_downloaded_alert_text));
            alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_quitgame), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventAnalyticsUtil.onTouchExitGame();
                    quitGame();
                }
            });
            alertDialog.setPositiveButton(getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.yike_res_download_restart : R.string.yike_alert_btn_to_install), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In one-or-tinker install mode the resources are already in place, so the app
                    // restarts instead of opening the APK installer.
                    if (YiKeConfig.isOneOrTinkerInstall()) {
                        quitGame();
                        MicroKitApp.restartLauncherActivityDelay(150);
                    } else {
                        toInstallApk(getActivity(), apkPath);
                    }
                }
            });
        } else {
            alertDialog.setMessage(getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.yike_alert_back_guide_one : R.string.yike_alert_back_guide));
            alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_quitgame), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventAnalyticsUtil.onTouchExitGame();
                    quitGame();
                }
            });
            // The continue button has no listener, so it only closes the guide.
            alertDialog.setPositiveButton(getString(R.string.yike_alert_btn_continue), null);
        }
        mBackGuideAlert = alertDialog;
        alertDialog.show();
    }

    @Override
    public void showStartDownloadTips(boolean installed, String apkPath, String pkgName) {
        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_continue_game), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if (installed) {
            alertDialog.setMessage(getString(R.string.yike_installed_alert_text));
            alertDialog.setPositiveButton(getString(R.string.yike_install_alert_local), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toLocalGame(getActivity(), pkgName);
                    quitGame();
                }
            });
        } else {
            alertDialog.setMessage(getString(R.string.yike_downloaded_alert_text));
            alertDialog.setPositiveButton(getString(R.string.yike_alert_btn_to_install), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toInstallApk(getActivity(), apkPath);
                }
            });
        }
        alertDialog.show();
    }

    @Override
    public void showStartTips() {
        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        // network type 1 is wifi
        boolean wifiNetwork = NetworkUtil.getNetworkTypeActive(getActivity()) == 1;
        if (!wifiNetwork) {
            int messageRes;
            if (YiKeConfig.isOneOrTinkerInstall()) {
                // A null config counts as a cloud game, which matches the default wording in
                // showLoading.
                boolean isCloudGame = mFeatureConfig == null || !mFeatureConfig.isHideCloudContent();
                messageRes = isCloudGame ? R.string.yike_alert_join_down_tips_mobile_one_cloud : R.string.yike_alert_join_down_tips_mobile_one;
            } else {
                messageRes = R.string.yike_alert_join_down_tips_mobile;
            }
            alertDialog.setMessage(getString(messageRes));
            alertDialog.setNegativeButton(getString(R.string.yike_alert_switch_wifi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only ActivityNotFoundException shows the fallback toast. Any other exception
                    // is caught and dropped without notice.
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        EventAnalyticsUtil.onTouchToggleNet();
                    } catch (Exception ee) {
                        if (ee instanceof ActivityNotFoundException) {
                            Toast.makeText(getActivity(), getString(R.string.yike_alert_switch_wifi_tips), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            alertDialog.setPositiveButton(getString(R.string.yike_alert_btn_continue_game), null);
            alertDialog.show();
        } else {
            // On Wi-Fi, a tip appears only when this feature switch is on. Otherwise nothing is
            // shown and the dialog built above is never displayed.
            if (DiffFeature.WIFI_START_TIPS) {
                alertDialog.setMessage(getString(R.string.yike_alert_join_down_tips_wifi));
                alertDialog.setConfirmButton(getString(R.string.yike_alert_btn_ok), null);
                alertDialog.show();
            }
        }
    }

    @Override
    public void showDownloadState(boolean state) {
        mFloatMenuSet.showDownloadState(state);
    }

    @Override
    public void showRestartAppDialog(String message) {
        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setConfirmButton(getString(R.string.yike_alert_btn_restart_game), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitGame();
                MicroKitApp.restartLauncherActivityDelay(150);
            }
        });
        alertDialog.show();
    }

    @Override
    public void showDownInfo(String downInfo) {
        // Empty text is ignored, so the last non-empty debug info stays on screen.
        if (GConfig.isDebug() && !TextUtils.isEmpty(downInfo)) {
            mTvDownInfo.setText(downInfo);
        }
    }

    @Override
    public void onDecompressError(Bundle params) {
        mFloatMenuSet.onDecompressError(params);
        if (mDownloadDialog != null) {
            mDownloadDialog.showGoClear();
        }
    }

    @Override
    public void onPreDecompressWarning(Bundle data) {
        mFloatMenuSet.onPreDecompressWarning(data);
        if (mDownloadDialog != null) {
            mDownloadDialog.showGoClear();
        }
    }

    @Override
    public void onFullDownload() {
        // Shows the full-download overlay and binds the three fields that the progress, info and
        // completion methods write to while the full download runs.
        View flRoot = mRootView.findViewById(R.id.fl_full_download_root);
        ImageView ivLastFrame = mRootView.findViewById(R.id.iv_full_download_last_frame);
        ImageView ivBg = mRootView.findViewById(R.id.iv_full_download_bg);
        mTvFullDownloadLeftTip = mRootView.findViewById(R.id.tv_full_download_left_tip);
        mTvFullDownloadRightTip = mRootView.findViewById(R.id.tv_full_download_right_tip);
        mHpFullDownload = mRootView.findViewById(R.id.hp_full_download);
        flRoot.setVisibility(View.VISIBLE);
        // The presenter's captured frame becomes the overlay backdrop. A null bitmap leaves the
        // image view as it is.
        mPresenter.captureFrame((index, bitmap) -> {
            if (bitmap != null) {
                ivLastFrame.setImageBitmap(bitmap);
            }
        });
        // The config's background image is used only when the whole chain is present. If loading
        // fails, Glide falls back to the loading panel's current background.
        if (mFeatureConfig != null && mFeatureConfig.getFullSpeed() != null && !TextUtils.isEmpty(mFeatureConfig.getFullSpeed().getBackgroundImage())) {
            Glide.with(getActivity())
                    .load(mFeatureConfig.getFullSpeed().getBackgroundImage().trim())
                    .error(mLoadingLayout.getBackground())
                    .into(ivBg);
        }
        mFloatMenuSet.onFullDownload();

        VrAlertDialog alertDialog = new VrAlertDialog(getActivity());
        alertDialog.setMessage(getString(R.string.yike_full_download_dialog_message));
        alertDialog.setConfirmButton(getString(R.string.yike_full_download_dialog_bottom_text), null);
        alertDialog.show();
    }

    private void bindThemeColor() {
        try {
            GradientDrawable drawable;
            // On N and later, the colours of the existing background drawable are read, the first
            // one is replaced with the theme colour and all are written back. Earlier versions
            // load the resource and set a theme-to-transparent pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                drawable = (GradientDrawable) mLoadingTv.getBackground();
                int[] colors = drawable.getColors();
                if (colors.length > 0) {
                    colors[0] = PreferenceConfigCenter.getThemeColor(getActivity());
                }
                drawable.setColors(colors);
            } else {
                drawable = (GradientDrawable) getResources().getDrawable(R.drawable.yike_ic_loading_text_bg);
                drawable.setColors(new int[]{PreferenceConfigCenter.getThemeColor(getActivity()), Color.parseColor("#00FFFFFF")});
            }
            mLoadingTv.setBackground(drawable);
            // Expects layer 1 of the progress drawable to be a ClipDrawable that wraps a
            // GradientDrawable. Any mismatch throws and ends in the catch below, so the default
            // colours stay.
            ClipDrawable clipDrawable = (ClipDrawable) ((LayerDrawable) mLoadingProgressBar.getProgressDrawable()).getDrawable(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((GradientDrawable) clipDrawable.getDrawable()).setColor(PreferenceConfigCenter.getThemeColor(getActivity()));
            }
            if (mDownloadDialog != null) {
                mDownloadDialog.themeUpdate();
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "bindThemeColor e:" + e.getMessage());
        }
    }

    private void quitGame() {
        // The order matters: the proxy is released and the presenter destroyed before the activity
        // finishes. The null check lets this run even after the fragment has been detached.
        YiKeProxyManager.realYiKeRelease();
        mPresenter.destroy();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private static void toInstallApk(Activity activity, String path) {
        MicroManager.installApk(activity, path);
    }

    private static void toLocalGame(Activity activity, String pkgName) {
        Intent launchIntent = new Intent();
        launchIntent.setPackage(pkgName);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the game open in its own task. REORDER_TO_FRONT brings an existing
        // instance of it forward.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // resolveActivity returns null when the package has no launcher activity or is not
        // installed. Nothing is launched then.
        ResolveInfo resolveinfo = activity.getPackageManager().resolveActivity(launchIntent, 0);
        if (resolveinfo == null || resolveinfo.activityInfo == null) {
            return;
        }
        // The resolved component is pinned so that exactly the chosen launcher activity starts.
        // The analytics event is recorded only after the launch call returns.
        launchIntent.setComponent(new ComponentName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name));
        activity.startActivity(launchIntent);
        EventAnalyticsUtil.onTouchGoPlay();
    }

    public void onDownloadPopupStart() {
        LogUtil.d(TAG, "DownloadPopup.onDownloadStart");
        mPresenter.downloadPopupStart();
    }

    private void updateFloatFabVisibility() {
        if (mRenderStarted) {
            // The button shows when there is no config, when the config has no FAB section, or
            // when that section allows it. Only an explicit false hides it.
            if (mFeatureConfig == null || mFeatureConfig.getFAB() == null || mFeatureConfig.getFAB().getShowFAB()) {

                mFloatMenuSet.showFloatButton();
            } else {
                mFloatMenuSet.hideFloatButton();
            }
        }
    }

    @Override
    public void onNetStateChanged(boolean visibility) {
        LogUtil.d(TAG, "FloatListener.onNetStateChanged: " + visibility);
        // true means hide. The value is stored for onViewCreated and showStreamInfo, and the view
        // is updated now if it already exists.
        mNetStateHide = visibility;
        if (mStreamInfoTv != null) {
            mStreamInfoTv.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onVideoLevel(int level) {
        LogUtil.d(TAG, "FloatListener.onVideoLevel: " + level);
        mPresenter.setVideoLevel(level);
    }

    @Override
    public void onSuspendTimeoutSet(int timeoutSeconds) {
        LogUtil.d(TAG, "FloatListener.onSuspendTimeoutSelected: " + timeoutSeconds);
        mPresenter.setSuspendTimeout(timeoutSeconds);
        // Integer division truncates. 5400 s gives 90 minutes and 1 hour, so the toast says 1
        // hour. 1800 s gives 30 minutes. Anything under 60 s shows 0 minutes.
        int second = timeoutSeconds;
        int minute = second / 60;
        int hour = minute / 60;
        String toastText = getString(R.string.yike_suspend_start_toast_text);
        if (hour < 1) {
            Toast.makeText(getActivity(), toastText + minute + "分钟", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), toastText + hour + "小时", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuspendCanceled() {
        // A timeout of 0 is how cancelling is passed to the presenter.
        mPresenter.setSuspendTimeout(0);
        String toastText = getString(R.string.yike_suspend_cancel_toast_text);
        Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDownloadPause() {
        LogUtil.d(TAG, "FloatListener.onDownloadPause");
        mPresenter.downloadStop();
    }

    @Override
    public void onDownloadResume() {
        LogUtil.d(TAG, "FloatListener.onDownloadResume");
        mPresenter.downloadStart();
    }

    @Override
    public void onRequestInstall() {
        LogUtil.d(TAG, "FloatListener.onRequestInstall");
        toInstallApk(getActivity(), mApkLocalPath);
    }

    @Override
    public void onRequestLocalApk() {
        LogUtil.d(TAG, "FloatListener.onRequestLocalApk");
        toLocalGame(getActivity(), mGameApkPkgName);
        quitGame();
    }

    @Override
    public void onRequestRestartGame() {
        LogUtil.d(TAG, "FloatListener.onRequestRestartGame");
        mPresenter.restartGame();
    }

    @Override
    public String getFABUrl() {
        if (mFeatureConfig != null && mFeatureConfig.getFAB() != null) {
            return mFeatureConfig.getFAB().getFAB_URL();
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each queued request collects the results that belong to its own permissions. For
        // example, if A asked for CAMERA and B for RECORD_AUDIO, a result of [CAMERA granted]
        // calls A.grand([CAMERA]) and A.deny([]), removes A and leaves B queued. An empty result
        // array leaves every request queued.
        if (requestCode == 10001) {
            LogUtil.d(TAG, "onRequestPermissionsResult: permissions="
                    + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
            Iterator<PermissionRequest> requests = mPermissionRequests.iterator();
            // grantResults is read at the same indices as permissions, so the two arrays are
            // expected to be the same length.
            int length = permissions.length;
            if (length > 0) {
                while (requests.hasNext()) {
                    PermissionRequest request = requests.next();
                    String[] requestPermissions = request.getPermissions();
                    List<String> grantedPermissions = new ArrayList<>();
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        if (isInArray(requestPermissions, permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                grantedPermissions.add(permissions[i]);
                            } else {
                                deniedPermissions.add(permissions[i]);
                            }
                        }
                    }
                    // A request with at least one match gets both calls, even if one array is
                    // empty, and is then removed through the iterator, which is safe during
                    // iteration.
                    if (grantedPermissions.size() != 0 || deniedPermissions.size() != 0) {
                        String[] granted = new String[grantedPermissions.size()];
                        grantedPermissions.toArray(granted);
                        request.grand(granted);
                        String[] denied = new String[deniedPermissions.size()];
                        deniedPermissions.toArray(denied);
                        request.deny(denied);
                        requests.remove();
                    }
                }
            }
        }
    }

    private boolean isInArray(String[] array, String target) {
        for (String str : array) {
            // target comes from the system's result array and is matched with equals against each
            // entry in the request's permissions.
            if (target.equals(str)) {
                return true;
            }
        }
        return false;
    }

    private int getTipsType() {
        if (mFeatureConfig != null && mFeatureConfig.getTipsType() != null) {
            return mFeatureConfig.getTipsType().getInstall();
        }
        return 1;
    }

    private void downloadInBackground() {
        mPresenter.downloadInBackground();
        EventAnalyticsUtil.onTouchBackDownload();
    }

    /**
     * The download dialog's actions reuse the float-menu handlers, so both entry points install,
     * launch or restart in the same way. The field is set during construction, before
     * onViewCreated attaches it.
     */
    private final VrDownloadDialog.ActionListener mDownloadListener = new VrDownloadDialog.ActionListener() {
        @Override
        public void onRequestInstall() {
            GameFragment.this.onRequestInstall();
        }

        @Override
        public void onRequestLocalApk() {
            GameFragment.this.onRequestLocalApk();
        }

        @Override
        public void onRequestRestartApp() {
            quitGame();
            MicroKitApp.restartLauncherActivityDelay(150);
        }

        @Override
        public void onGoClear() {
            // Opens the system list of all apps so the user can free storage. The static isGoClear
            // flag records that this happened.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            startActivity(intent);
            EventAnalyticsUtil.onTouchGoClear();
            YiKeUtil.isGoClear = true;
        }
    };

    private void setLoadingProgressWidth() {
        // When portrait is not requested, the progress container takes 70% of the window width,
        // for example 2400 px → 1680 px. The layout params object is changed in place.
        if (mLoadingProgressLayout != null && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mLoadingProgressLayout.getLayoutParams().width = (int) (ApkUtils.getWindowDisplayMetrics(getActivity()).widthPixels * 0.7f);
        }
    }

    @Override
    public void showLeftTimeAlert() {

    }

}
