/*
 * Runs the full-screen launch screen for a streamed game. It reads device settings and IDs, builds
 * a GameFragment and GamePresenter, and acts as the presenter's view through FloatMenuSet.
 * Download, install and resource events from the presenter are mirrored onto a draggable floating
 * button, a settings panel and optional tips bubble. Account-switch events from AppUserProfile
 * tear down the session and rebuild the fragment and presenter behind a loading overlay. A Handler
 * owned by the activity drives a 60 s heartbeat and any delayed restart prompts, and onDestroy
 * clears it so none outlive the activity.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draletro.play.sdk.APIFactory;
import com.ralmevex.common.utils.ActivityUtils;
import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.BundleUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.MathUtils;
import com.ralmevex.common.utils.NetworkUtil;
import com.ralmevex.common.utils.NotchUtil;
import com.ralmevex.common.utils.SPUtils;
import com.telderex.micro.core.MicroManager;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.entity.FeatureConfig;
import com.telderex.entity.TipsType;
import com.telderex.floatwindow.FloatWindow;
import com.telderex.floatwindow.IFloatWindow;
import com.telderex.floatwindow.ViewStateListener;
import com.telderex.micro.R;
import com.telderex.micro.account.AppUserProfile;
import com.telderex.micro.account.SubAccount;
import com.telderex.micro.analytics.EventAnalyticsUtil;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.base.MicroKitApp;
import com.telderex.micro.base.YiKeProxyManager;
import com.telderex.micro.broadcast.YiKeBroadcastReceiver;
import com.telderex.micro.dialog.base.VrAlertDialog;
import com.telderex.micro.hotsdk.utils.TinkerPatchDebugTool;
import com.telderex.micro.message.send.ActivityLifeCycleMsgEmitter;
import com.telderex.micro.multi.MultiHelper;
import com.telderex.micro.multi.MultiOptionPanel;
import com.telderex.micro.multi.MultiStateManager;
import com.telderex.micro.tools.ApkUtils;
import com.telderex.micro.tools.MsaOaidHelper;
import com.telderex.micro.tools.oaid.helpers.DevicesIDsHelper;
import com.telderex.micro.view.YikeWaterPoloView;
import com.telderex.micro.window.GameFloatWindow;
import com.telderex.micro.window.GameWindowManager;
import com.telderex.msg.MsgHelp;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.SharedPrefs;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter-facing view for the game session; also the owner of every floating window it creates,
 * which it dismisses again in onDestroy, onFullDownload or hideFloatButton.
 */
public class GameActivity extends Activity implements FloatMenuSet {
    private static final String TAG = "GameActivity";
    /**
     * Request code passed to the overlay settings screen and matched again in onActivityResult to
     * decide whether to open the small window.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1;
    /**
     * Handler message id for the heartbeat; only one such message is kept queued because
     * eventAppHeartbeat removes any pending one before posting.
     */
    private static final int MESSAGE_EVENT_APP_HEARTBEATS = 2;
    /**
     * Replaced wholesale in replaceFragment after an account switch, so callers must read this
     * field at call time rather than caching it.
     */
    private GameContract.Presenter mPresenter;
    /**
     * Built lazily by showFloatButton and reused afterwards; null until that first call.
     */
    private IFloatWindow mFloatWindow;
    private FloatSettingPanel mFloatSettingPanel;
    /**
     * These FAB child views are all assigned together in showFloatButton, so a null check on one
     * of them implies the others are null too.
     */
    private ImageView mInstallNew;
    private ImageView mFloatPausedImg;
    private TextView mFloatProgress;
    private GameFragment mGameFragment;

    private GameDataSource mModel;
    private SettingPrefs mSettingPrefs;
    /**
     * Set once the download completes so that a floating button built later still shows the
     * new-install badge.
     */
    private boolean mIsDownloadFinished;
    /**
     * Copied from the feature config; when false the FAB never shows a percentage, even though the
     * progress view exists.
     */
    private boolean mIsShowFabProgress;
    private boolean mIsShowFabWater;
    /**
     * Set on the first rendered frame and never reset; it switches showStartFail between a restart
     * dialog and an in-session failure message.
     */
    public boolean mIsGameStarted;
    private YikeWaterPoloView mWaterPoloView;

    private GameFloatWindow mGameFloatWindow;

    public boolean mHasShowRequestInstall;//本次启动是否提示过安装
    public boolean mHasShowRequestLocal;//本次启动是否提示过加载本地内容

    /**
     * Forwards every settings-panel action to whichever GameFragment is current; because
     * mGameFragment is reassigned on account switch, each call reaches the newest fragment.
     */
    private final FloatSettingPanel.ActionListener mFloatListener = new FloatSettingPanel.ActionListener() {
        @Override
        public void onNetStateChanged(boolean netState) {
            mGameFragment.onNetStateChanged(netState);
        }

        @Override
        public void onVideoLevel(int level) {
            mGameFragment.onVideoLevel(level);
        }

        @Override
        public void onSuspendTimeoutSet(int suspendTimeout) {
            mGameFragment.onSuspendTimeoutSet(suspendTimeout);
        }

        @Override
        public void onSuspendCanceled() {
            mGameFragment.onSuspendCanceled();
        }

        // The paused image and the progress text are toggled as a pair; both come from
        // showFloatButton, so checking only mFloatPausedImg is enough.
        @Override
        public void onDownloadPause() {
            mGameFragment.onDownloadPause();
            if(mFloatPausedImg != null){
                mFloatPausedImg.setVisibility(View.VISIBLE);
                mFloatProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloadResume() {
            mGameFragment.onDownloadResume();
            if(mFloatPausedImg != null){
                mFloatPausedImg.setVisibility(View.GONE);
                mFloatProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestInstall() {
            mGameFragment.onRequestInstall();
        }

        @Override
        public void onRequestLocalApk() {
            mGameFragment.onRequestLocalApk();
        }

        @Override
        public void onRequestRestartGame() {
            mGameFragment.onRequestRestartGame();
        }

        // The multi panel exists only when the feature config enabled multi-client, so with it
        // disabled this action does nothing.
        @Override
        public void onRequestMulti() {
            if(mMultiOptionPanel != null){
                mMultiOptionPanel.show();
            }
        }

        // Without overlay permission the user is sent to the system settings screen, and
        // onActivityResult finishes the switch; with permission the game moves to the small window
        // at once.
        @Override
        public void onRequestWindow() {
            if (!ApkUtils.canDrawOverlays(GameActivity.this)) {
                VrAlertDialog alertDialog = new VrAlertDialog(GameActivity.this);
                alertDialog.setMessage(getString(R.string.yike_swin_alert_without_permission));
                alertDialog.setPositiveButton(getString(R.string.yike_alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkUtils.toOverlayPermission(GameActivity.this, REQUEST_CODE_OVERLAY_PERMISSION);
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.yike_alert_btn_cancel), null);
                alertDialog.show();
            } else {
                toGameFloatWindow();
            }
        }

        // Releases the proxy and clears inactive accounts through quitApp(true), then schedules
        // the launcher to start again 150 ms later.
        @Override
        public void onRequestRestartApp() {
            quitApp(true);
            MicroKitApp.restartLauncherActivityDelay(150);
        }

        @Override
        public void onDismiss() {
            LogUtil.d(TAG, "FloatListener.onDismiss");
        }

        @Override
        public void onRequestDownNowComplete() {
            mGameFragment.onRequestDownNowComplete();
        }

        @Override
        public void onGoClear() {
            onTouchGoClear();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate..");
        String orientation = GConfig.getOrientation();
        boolean portrait = false;
        if(TextUtils.isEmpty(orientation)){
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                portrait = true;
            }
        }else if("portrait".equalsIgnoreCase(orientation)){
            portrait = true;
        }
        int screenOrientation = portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        LogUtil.d(TAG, "screenOrientation.." + screenOrientation);
        setRequestedOrientation(screenOrientation);

        // The first launch stores the flag and enables data collection; later launches skip this
        // because the flag is already true.
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            SharedPrefs.putBoolean("yike_user_protocol", true);
            EventTrack.enableDataCollect();
        }
        // Starts the heartbeat chain; handleMessage reposts itself every 60 s until onDestroy
        // removes all messages.
        eventAppHeartbeat();
        MicroKitApp.gData().onLaunchActivityStart();
        YiKeBroadcastReceiver.registerReceiver(this);
        EventTrack.setNetworkType(NetworkUtil.getNetworkActive(this));
        ActivityUtils.initSystemUi(this);

        // Only one of the two ID paths runs. The OAID arrives asynchronously through a callback,
        // while the Android ID is stored synchronously, so the UDID may be set before the OAID.
        if(GConfig.isInitUdidOaid()){
            MsaOaidHelper.getInstance().getOaid(GameActivity.this, idSupplier -> {
                // A null supplier or an unsupported device leaves the stored OAID unchanged.
                if (idSupplier == null) {
                    return;
                }
                if (idSupplier.isSupported()) {
                    GConfig.setOAID(idSupplier.getOAID());
                    LogUtil.d(TAG, "onSupport: oaid is " + GConfig.getOAID());
                }
            });
            GConfig.setUDID(ApkUtils.getAndroidId(this));
            LogUtil.d(TAG, "onSupport: udid is " + GConfig.getUDID());
        }else if(GConfig.isInitUdidOaid2()){
            new DevicesIDsHelper(new DevicesIDsHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    GConfig.setOAID(oaid);
                    LogUtil.d(TAG, "isInitUdidOaid2() : oaid is " + GConfig.getOAID());
                }
            }).getOAID(this);
            GConfig.setUDID(ApkUtils.getAndroidId(this));
            LogUtil.d(TAG, "isInitUdidOaid2() : udid is " + GConfig.getUDID());
        }

        // A launch counts as new only when it neither came from the small window nor found the
        // small window still open; only then is the suspend-start flag reset.
        boolean isNewLaunch = !getIntent().getBooleanExtra("launchFromSWindow", false) &&
                !GameWindowManager.getInstance(this).isWindowShow();
        if (isNewLaunch) {
            YiKeProperties.putBoolean("suspend_start", false);
        }
        // Any small game window left open is closed because this activity takes over rendering.
        GameWindowManager.getInstance(this).closeAllShowing();
        setContentView(R.layout.yike_activity_game2_layout);
        // The loading overlay views are needed by showRenderView, showQueueText and showStartFail,
        // so they are looked up before the presenter is created.
        mLoadingLayout = findViewById(R.id.multi_loading);
        mSwitchingView = findViewById(R.id.m_switching);
        mLoadingStatusTv = findViewById(R.id.m_rank);
        mAppUserProfile = AppUserProfile.getInstance();
        mAppUserProfile.init(this);
        // Registered here and removed in onDestroy; the observer drives account switching through
        // replaceFragment.
        mAppUserProfile.addObserver(mAccountObserver);
        // After the system recreates the activity the fragment manager may still hold the old
        // fragment, so it is reused instead of adding a second one into the same container.
        mGameFragment = (GameFragment) getFragmentManager().findFragmentById(R.id.contentFrame);
        if (mGameFragment == null) {
            mGameFragment = new GameFragment();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), mGameFragment, R.id.contentFrame);
        }
        mModel = new GameDataSource();
        // The presenter is told whether this is a new launch; replaceFragment always passes false
        // because a switch is never a fresh start.
        GamePresenter presenter = new GamePresenter(mGameFragment, mModel, isNewLaunch);
        presenter.init(this);
        mPresenter = presenter;
        // Preferences must be read before reloadFloatSettingPanel, which passes them to the panel
        // constructor.
        mSettingPrefs = SettingPrefs.readSettingPrefs(this);

        // Runs after setRequestedOrientation so the panel layout matches the orientation chosen
        // above.
        reloadFloatSettingPanel();
        mGameFragment.onVideoLevel(mSettingPrefs.getVideoLevel());
        // The fragment receives the inverse of the stored network-display preference.
        mGameFragment.onNetStateChanged(!mSettingPrefs.isNetworkShowEnable());
        TinkerPatchDebugTool.onCheckLocalPatch(this);
        ActivityLifeCycleMsgEmitter.onCreate();
    }

    /**
     * Picks the landscape panel layout only when the requested orientation is exactly landscape;
     * any other value, including portrait, gets the portrait layout.
     */
    private void reloadFloatSettingPanel() {
        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mFloatSettingPanel = new FloatSettingPanel(this, R.layout.yike_float_setting_layout, mSettingPrefs);
        } else {
            mFloatSettingPanel = new FloatSettingPanel(this, R.layout.yike_float_setting_port_layout, mSettingPrefs);
        }
        mFloatSettingPanel.setOnActionListener(mFloatListener);
    }

    /**
     * This tears down the current session before building a new one. It releases the proxy,
     * destroys the presenter, and shows the loading overlay. After 500 ms the fragment and
     * presenter are replaced with a fresh data source. mMultiActionType 1 shows the "create" text and any
     * other type shows the "switching" text.
     */
    private void replaceFragment(){
        // The proxy is released and the presenter destroyed first, so the old session stops before
        // the new fragment is attached.
        YiKeProxyManager.realYiKeRelease();
        mPresenter.destroy();

        mLoadingLayout.setVisibility(View.VISIBLE);
        mSwitchingView.setText(mMultiActionType == 1
                ? R.string.yike_multi_create_loading
                : R.string.yike_multi_switching_loading);
        mLoadingStatusTv.setText("");

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                mGameFragment = new GameFragment();
                ActivityUtils.replaceFragmentFromActivity(getFragmentManager(), mGameFragment, R.id.contentFrame);
                // The fresh presenter gets a new GameDataSource, while mModel still points at the
                // one created in onCreate, which showResComplete keeps reading.
                GamePresenter presenter = new GamePresenter(mGameFragment, new GameDataSource(), false);
                presenter.init(GameActivity.this);
                mPresenter = presenter;
                // The stored video level and network display setting are pushed again because the
                // new fragment starts without them.
                mGameFragment.onVideoLevel(mSettingPrefs.getVideoLevel());
                mGameFragment.onNetStateChanged(!mSettingPrefs.isNetworkShowEnable());
            }
        }, 500);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decorView = getWindow().getDecorView();
        boolean hasNotch = false;
        int chinHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                hasNotch = true;
                // The largest of the four safe insets is taken as the cutout height; for example
                // insets left 0, top 80, bottom 0, right 0 give 80.
                chinHeight = MathUtils.findMaxValue(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop()
                        , displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetRight());
            }
        } else {
            hasNotch = NotchUtil.hasNotch(this);
            if (hasNotch) {
                // Below API 28 the size cannot be read, so a fixed dimension from resources stands
                // in whenever the helper reports a notch.
                chinHeight = this.getResources().getDimensionPixelSize(R.dimen.yike_cutout_default_height);
            }
        }
        mFloatSettingPanel.setHasCutout(hasNotch, chinHeight);
        // The height is also stored in shared properties so other components can read it; with no
        // cutout it is stored as 0.
        YiKeProperties.putInt("cutoutHeight", chinHeight);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mFloatWindow != null){
            mFloatWindow.dismiss();
        }
        if (mFloatSettingPanel != null) {
            mFloatSettingPanel.dismiss();
        }
        if(mMultiOptionPanel != null){
            mMultiOptionPanel.onDestroy();
        }
        mAppUserProfile.removeObserver(mAccountObserver);
        // The handler reposts itself every 60 s, so without this the heartbeat would keep firing
        // after the activity is gone. Delayed restart prompts posted to it are dropped as well.
        mEventHandler.removeCallbacksAndMessages(null);
        YiKeBroadcastReceiver.unregisterReceiver(this);
        ActivityLifeCycleMsgEmitter.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; the presenter decides what leaving means, and the
        // backstage flag is set before it is asked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YiKeUtil.isBackstage = true;
            mPresenter.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SDK helpers see every result first, whatever the request code or result code.
        APIFactory.createILightPlay().onActivityResult(requestCode, resultCode, data);
        MsgHelp.getInstance().onActivityResult(requestCode, resultCode, data);
        // The overlay request is handled whatever the result code, since the settings screen
        // returns no data. Other requests are handled only for an OK result carrying data.
        if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION || (data != null && resultCode == RESULT_OK)) {
            if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION) {
                if (!ApkUtils.canDrawOverlays(GameActivity.this)) {
                    Toast.makeText(GameActivity.this, R.string.yike_swin_unopen_permission, Toast.LENGTH_LONG).show();
                } else {
                    toGameFloatWindow();
                }
            } else if (requestCode == 11000001) {
                MicroManager.loadHotPatch(data.getData());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d(TAG, "onRequestPermissionsResult()"
                + " requestCode=" + requestCode + " permissions=" + Arrays.toString(permissions)
                + " grantResults=" + Arrays.toString(grantResults));
        // Permission results are only logged and forwarded; this activity makes no decision on
        // them itself.
        APIFactory.createILightPlay().onRequestPermissionsResult(requestCode, permissions, grantResults);
        MsgHelp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //update view
    @Override
    public void showDownloadComplete() {
        mFloatSettingPanel.onRefreshUI(3, null);
        if (mInstallNew != null){
            mInstallNew.setVisibility(View.VISIBLE);
        }
        mIsDownloadFinished = true;
        // The progress text is shown only when the feature config asked for FAB progress;
        // mFloatPausedImg is non-null here because both views are assigned together.
        if (mFloatProgress != null && mIsShowFabProgress) {
            mFloatProgress.setVisibility(View.VISIBLE);
            mFloatPausedImg.setVisibility(View.GONE);
            mFloatProgress.setText("100%");
        }
        if (mWaterPoloView != null) {
            mWaterPoloView.release();
            mWaterPoloView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDownloadProgress(float percent) {
        // The panel always receives the raw percentage, even when the FAB shows none.
        mFloatSettingPanel.updateDownloadPercent(percent);
        if (mFloatProgress != null && mIsShowFabProgress) {
            mFloatProgress.setVisibility(View.VISIBLE);
            mFloatPausedImg.setVisibility(View.GONE);
            // The cast truncates rather than rounds, so 57.9 is shown as "57%".
            mFloatProgress.setText((int) percent + "%");
        }
        if (mWaterPoloView != null) {
            mWaterPoloView.setProgress(percent);
        }
    }

    @Override
    public void showDownloadInfo(int twoParts, long downloaded, long total) {
        // Passed straight to the panel without any processing here.
        mFloatSettingPanel.updateDownloadInfo(twoParts, downloaded, total);
    }

    @Override
    public void showInstalled() {
        // Refreshes the panel with state 4, hides the new-install badge and releases the water
        // view.
        mFloatSettingPanel.onRefreshUI(4, null);
        if (mInstallNew != null) {
            mInstallNew.setVisibility(View.GONE);
        }
        if (mWaterPoloView != null) {
            mWaterPoloView.release();
            mWaterPoloView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFeatureConfig(FeatureConfig featureConfig) {
        mFloatSettingPanel.setFeatureConfig(featureConfig);
        if (featureConfig != null && featureConfig.getFAB() != null) {
            mIsShowFabProgress = featureConfig.getFAB().isFAB_progress();
            mIsShowFabWater = featureConfig.getFAB().isFAB_water();

            if (featureConfig.getFAB().getMenu() != null && featureConfig.getFAB().getMenu().getSetting() != null
            && featureConfig.getFAB().getMenu().getSetting().getMultiClient()) {
                // The multi panel is built only when every level of the menu setting exists and
                // multi-client is true; otherwise mMultiOptionPanel stays null and every use of it
                // is guarded.
                mMultiOptionPanel = new MultiOptionPanel(this);
                mMultiOptionPanel.setMultiAction(mMultiAction);
            }
        }
    }

    /**
     * When a relaunch follows, the proxy is released first. Without suspend-start the suspend
     * timeout is set to 0, and on relaunch inactive accounts are quit and cleared; with
     * suspend-start the stored timeout is kept instead. The presenter is destroyed before finish.
     */
    protected void quitApp(boolean hasReLaunch) {
         if(hasReLaunch){
             YiKeProxyManager.realYiKeRelease();
         }

        if (!YiKeProperties.getBoolean("suspend_start")) {
            mPresenter.setSuspendTimeout(0);
            if(hasReLaunch){
                MultiHelper.quitInActiveAccount();
                mAppUserProfile.clearAccounts();
            }
        }else{
            mPresenter.setSuspendTimeout(YiKeProperties.getInt("suspendTimeout"));
        }
        mPresenter.destroy();
        if (mWaterPoloView != null) {
            mWaterPoloView.release();
        }
        finish();
    }

    @Override
    public void showFloatButton() {
        if (mFloatWindow == null) {
            View floatView = getLayoutInflater().inflate(R.layout.yike_float_button_layout, null);
            ImageView fabImg = floatView.findViewById(R.id.image);
            mInstallNew = floatView.findViewById(R.id.flag_new);
            mFloatProgress = floatView.findViewById(R.id.progress);
            mFloatPausedImg = floatView.findViewById(R.id.paused);
            mWaterPoloView = floatView.findViewById(R.id.water);
            // The water view stays visible unless the config turned FAB water off;
            // setFeatureConfig must have run for that to apply.
            if (!mIsShowFabWater) {
                mWaterPoloView.setVisibility(View.GONE);
            }
            // Restores the badge when the download finished before the button existed.
            if (mIsDownloadFinished) {
                mInstallNew.setVisibility(View.VISIBLE);
            }
            // A custom icon is loaded only when the fragment supplies a URL. If the RequestOptions
            // path throws, the fallback calls the same load through chained request methods.
            if (!TextUtils.isEmpty(mGameFragment.getFABUrl())) {
                try {
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(this).load(mGameFragment.getFABUrl())
                            .apply(options)
                            .into(fabImg);
                } catch (Throwable e) {
                    Glide.with(this).load(mGameFragment.getFABUrl()).
                            centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(fabImg);
                }
            }
            // The button starts at the left edge at the configured menu height and opens the
            // settings panel when tapped.
            mFloatWindow = FloatWindow.with(this)
                    .setView(floatView)
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.yike_float_fab_size))
                    .setHeight(getResources().getDimensionPixelSize(R.dimen.yike_float_fab_size))
                    .setX(0)//相对于父布局的x坐标
                    .setY(getResources().getDimensionPixelSize(R.dimen.yike_float_menu_y))//相对于父布局的y坐标
                    .setMoveType(3, 0, 0)
                    .setMoveStyle(100, new DecelerateInterpolator())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mFloatSettingPanel.show();
                        }
                    })
                    .setViewStateListener(new ViewStateListener() {
                        @Override
                        public void onPositionUpdate(int x, int y) {
                            //拖动界面更新悬浮布局
                            if (mFloatTips != null && mFloatTips.isShowing()) {
                                mFloatTips.updateX(mFloatWindow.getX()
                                        + getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x));
                                mFloatTips.updateY(mFloatWindow.getY()
                                        + (getResources().getDimensionPixelSize(R.dimen.yike_float_tips_y)
                                        - getResources().getDimensionPixelSize(R.dimen.yike_float_menu_y)));

                                // For example with button x 900, tips offset 60, tips width 300,
                                // fab size 48 and a 1000 px screen, 900+60+300 = 1260 exceeds
                                // 1000, so x becomes 900-300-(60-48) = 588, placing the bubble to
                                // the left of the button.
                                if (mFloatWindow.getX()
                                        + getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x)
                                        + getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size)
                                        > ApkUtils.getScreenWidth(GameActivity.this)) {
                                    mFloatTips.updateX(mFloatWindow.getX()
                                            - getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size)
                                            - (getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x)
                                            - getResources().getDimensionPixelSize(R.dimen.yike_float_fab_size)));
                                }
                            }
                        }

                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onHide() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onMoveAnimStart() {

                        }

                        @Override
                        public void onMoveAnimEnd() {
                            //拖动结束回调
                            int y = mFloatWindow.getY() + getResources().getDimensionPixelSize(R.dimen.yike_float_fab_size);
                            // In portrait, a button released at the very top or bottom edge is
                            // pulled back to x 0.
                            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    && (mFloatWindow.getY() == 0 || y == ApkUtils.getScreenHeight(GameActivity.this))){
                                mFloatWindow.updateX(0);
                            }
                            // Repeats the follow logic from onPositionUpdate so the bubble also
                            // settles at the button's final position after the move animation.
                            if (mFloatTips != null && mFloatTips.isShowing()) {
                                mFloatTips.updateX(mFloatWindow.getX()
                                        + getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x));
                                mFloatTips.updateY(mFloatWindow.getY()
                                        + (getResources().getDimensionPixelSize(R.dimen.yike_float_tips_y)
                                        - getResources().getDimensionPixelSize(R.dimen.yike_float_menu_y)));

                                if (mFloatWindow.getX()
                                        + getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x)
                                        + getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size)
                                        > ApkUtils.getScreenWidth(GameActivity.this)) {
                                    mFloatTips.updateX(mFloatWindow.getX()
                                            - getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size)
                                            - (getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x)
                                            - getResources().getDimensionPixelSize(R.dimen.yike_float_fab_size)));
                                }
                            }
                        }

                        @Override
                        public void onBackToDesktop() {

                        }
                    })
                    .build();
        }
        if (!mFloatWindow.isShowing()) {
            mFloatWindow.show();
        }
    }

    /**
     * Built at most once by showFloatTips and then only shown or hidden.
     */
    private IFloatWindow mFloatTips;

    @Override
    public void showFloatTips(boolean requestRestart) {
        // Nothing is shown until the floating button exists, because the bubble position is
        // computed from it.
        if (mFloatTips == null && mFloatWindow != null) {
            View tipsView = getLayoutInflater().inflate(R.layout.yike_float_tips_layout, null);
            TextView restartTv = tipsView.findViewById(R.id.float_restart);
            if (requestRestart) {
                restartTv.setText(R.string.yike_alert_btn_restart_game);
            } else {
                restartTv.setText(R.string.yike_alert_btn_to_install);
            }
            restartTv.setOnClickListener(v -> {
                if (requestRestart) {
                    quitApp(true);
                    MicroKitApp.restartLauncherActivityDelay(150);
                } else {
                    mGameFragment.onRequestInstall();
                }
            });
            LinearLayout closeTv = tipsView.findViewById(R.id.float_close);
            closeTv.setOnClickListener(v -> {
                // Hiding rather than dismissing keeps the bubble for later showFloatTips calls.
                mFloatTips.hide();
            });
            // Uses the same overflow rule as the drag callbacks: place right of the button, or
            // left of it when the right edge would pass the screen width.
            int tipsLeftMargin = getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x);
            if (mFloatWindow.getX() + tipsLeftMargin
                    + this.getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size)
                    > ApkUtils.getScreenWidth(this)) {
                tipsLeftMargin = mFloatWindow.getX()
                        - this.getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size)
                        - (getResources().getDimensionPixelSize(R.dimen.yike_float_tips_x)
                        - getResources().getDimensionPixelSize(R.dimen.yike_float_fab_size));
            } else {
                tipsLeftMargin += mFloatWindow.getX();
            }
            mFloatTips = FloatWindow.with(this)
                    .setView(tipsView)
                    .setTag("float_tips_tag")
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.yike_float_tips_width_size))
                    .setHeight(getResources().getDimensionPixelSize(R.dimen.yike_float_tips_height_size))
                    .setX(tipsLeftMargin)//相对于父布局的x坐标
                    .setY(mFloatWindow.getY()
                            + (getResources().getDimensionPixelSize(R.dimen.yike_float_tips_y)
                            - getResources().getDimensionPixelSize(R.dimen.yike_float_menu_y)))//相对于父布局的y坐标
                    .setMoveType(1, 0, 0)
                    .setMoveStyle(100, new DecelerateInterpolator())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .build();
        }
        if (mFloatTips != null) {
            if (!mFloatTips.isShowing()) {
                mFloatTips.show();
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        // Passed straight to the settings panel.
        mFloatSettingPanel.setUserId(userId);
    }

    private AppUserProfile mAppUserProfile;

    @Override
    public void showRenderView() {
        if(!mIsGameStarted){
            mIsGameStarted = true;
            MicroKitApp.gData().onCloudGameStart();
        }
        mAppUserProfile.startSuccessAccount();
        mLoadingLayout.setVisibility(View.GONE);
    }

    private MultiOptionPanel mMultiOptionPanel;
    /**
     * Given to the multi panel when it is created; its single callback does nothing here.
     */
    private MultiOptionPanel.MultiAction mMultiAction = new MultiOptionPanel.MultiAction() {

        @Override
        public void onSubAccountChange() {
        }
    };

    @Override
    public void showQueueText(String queueInfo) {
        // Shown in the status line of the loading overlay, which replaceFragment clears when a
        // switch begins.
        mLoadingStatusTv.setText(queueInfo);
    }

    @Override
    public void showStartFail(String message) {
        if(!mIsGameStarted){
            VrAlertDialog vrAlertDialog = new VrAlertDialog(this);
            vrAlertDialog.setMessage(message);
            vrAlertDialog.setConfirmButton(getString(R.string.yike_alert_btn_restart_game), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitApp(true);
                    MicroKitApp.restartLauncherActivityDelay(150);
                }
            });
            vrAlertDialog.show();
        }else{
            if(mLoadingLayout.getVisibility() == View.VISIBLE){
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                mSwitchingView.setText(message);
                mLoadingStatusTv.setText("");
                mAppUserProfile.startFailCurAccount();
                if(mMultiOptionPanel != null){
                    mMultiOptionPanel.show();
                }
            }
        }
    }

    @Override
    public void showResComplete() {
        TipsType tipsType = mModel.getTipsType();
        String gameState = SPUtils.getInstance().getString("game_state");
        boolean stateRestart = gameState.equals(String.valueOf(1));
        boolean stateClear = gameState.equals(String.valueOf(2));
        // Game state "1" or "2" goes straight to a restart dialog; when the tips type allows
        // automatic change, a restart is also posted 10 s later.
        if (stateRestart || stateClear) {
        	boolean autoChange = tipsType != null && tipsType.isAutoChange();
            Runnable autoRestart = () -> {
                quitApp(true);
                MicroKitApp.restartLauncherActivityDelay(150);
            };
            VrAlertDialog vrAlertDialog = new VrAlertDialog(this);
            if (autoChange) {
            	//10s后自动重启
            	mEventHandler.postDelayed(autoRestart, 10 * 1000);
                vrAlertDialog.setMessage(getString(R.string.yike_downloaded_alert_text_one_delay,
                		String.valueOf(10)));
            } else {
            	vrAlertDialog.setMessage(getString(R.string.yike_downloaded_alert_text_one));
            }
            vrAlertDialog.setConfirmButton(getString(R.string.yike_alert_btn_restart), (dialogInterface, i) -> {
                // Tapping restart cancels the pending automatic restart so quitApp and the
                // relaunch run only once.
                mEventHandler.removeCallbacks(autoRestart);
                quitApp(true);
                MicroKitApp.restartLauncherActivityDelay(150);
            });
            vrAlertDialog.show();
        } else {
            // Otherwise the panel is refreshed with state 5 and the FAB gets the same finished
            // look as showDownloadComplete.
            mFloatSettingPanel.onRefreshUI(5, null);
            if (mInstallNew != null) {
                mInstallNew.setVisibility(View.VISIBLE);
            }
            if(mFloatPausedImg != null){
                mFloatPausedImg.setVisibility(View.GONE);
            }
            mIsDownloadFinished = true;
            if (mFloatProgress != null && mIsShowFabProgress) {
                mFloatProgress.setVisibility(View.VISIBLE);
                mFloatProgress.setText("100%");
            }
            if (mWaterPoloView != null) {
                mWaterPoloView.release();
                mWaterPoloView.setVisibility(View.GONE);
            }

            // Without a tips type the defaults are type 1, install 1 and no delay, which gives an
            // immediate dialog with continue and restart buttons.
            int type = tipsType == null ? 1 : tipsType.getPlayDownloaded();
            int install = tipsType == null ? 1 :  tipsType.getInstall();
            // The delay is in minutes; for example a value of 3 posts the prompt after 3*60*1000 =
            // 180000 ms.
            int delayMinute = tipsType == null ? 0 : tipsType.getChangeMin();
            int finalType = type;
            int finalInstall = install;
            mEventHandler.postDelayed(() -> {
                // A full download forces the dialog and its single restart button whatever the
                // tips type says; otherwise type 1 shows the dialog, type 2 a toast, type 4 the
                // restart bubble, and any other type nothing.
                if (YiKeUtil.isFullDownload || finalType == 1) {
                    VrAlertDialog vrAlertDialog = new VrAlertDialog(this);
                    vrAlertDialog.setMessage(getString(R.string.yike_downloaded_alert_text_one));
                    if (YiKeUtil.isFullDownload || finalInstall == 2) {//强制重启
                        vrAlertDialog.setConfirmButton(getString(R.string.yike_res_download_restart),
                                (dialogInterface, i) -> {
                            quitApp(true);
                            MicroKitApp.restartLauncherActivityDelay(150);
                        });
                    } else {
                        vrAlertDialog.setNegativeButton(getString(R.string.yike_alert_btn_continue), null);
                        vrAlertDialog.setPositiveButton(getString(R.string.yike_res_download_restart), (dialog, which) -> {
                            quitApp(true);
                            MicroKitApp.restartLauncherActivityDelay(150);
                        });
                    }
                    vrAlertDialog.show();
                } else if (finalType == 2) {
                   String alertText = getString(R.string.yike_downloaded_alert_text_one);
                    Toast.makeText(GameActivity.this, alertText, Toast.LENGTH_LONG).show();
                } else if (finalType == 4) {
                    //显示一键重启
                    showFloatTips(true);
                }
            }, delayMinute * 60 * 1000);
        }
        SPUtils.getInstance().put("download_state", 1);
    }

    @Override
    public void onFloatPanelRefreshUI(int state, Bundle extras) {
        mFloatSettingPanel.onRefreshUI(state, extras);
    }

    @Override
    public void showDownloadState(boolean isDowning) {
        if (isDowning) {
            mFloatSettingPanel.onRefreshUI(2, null);
            if(mFloatPausedImg != null){
                mFloatPausedImg.setVisibility(View.VISIBLE);
                mFloatProgress.setVisibility(View.GONE);
            }
        } else {
            mFloatSettingPanel.onRefreshUI(1, null);
            if(mFloatPausedImg != null){
                mFloatPausedImg.setVisibility(View.GONE);
                mFloatProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showStreamInfo(int streamKbps) {
        mFloatSettingPanel.updateStreamInfo(streamKbps);
    }

    @Override
    public void onDecompressError(Bundle extras) {
        mFloatSettingPanel.onRefreshUI(6, extras);
    }

    @Override
    public void onPreDecompressWarning(Bundle extras) {
        mFloatSettingPanel.onRefreshUI(6, extras);
        try {
            JSONObject obj = new JSONObject(extras.getString("message"));
            String availableSize = obj.optString("availableSize");
            String needsize = obj.optString("needSize");
            VrAlertDialog vrAlertDialog = new VrAlertDialog(this);
            vrAlertDialog.setMessage(getString(R.string.yike_pre_decompress_warning, availableSize, needsize));
            vrAlertDialog.setNegativeButton(getString(R.string.yike_alert_btn_continue_game), null);
            vrAlertDialog.setPositiveButton(getString(R.string.yike_go_clear), (dialog, which) -> onTouchGoClear());
            vrAlertDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFullDownload() {
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
        }
        if (mFloatSettingPanel != null) {
            mFloatSettingPanel.dismiss();
        }
    }

    @Override
    public void hideFloatButton() {
        if(mFloatWindow != null){
            mFloatWindow.dismiss();
        }
    }

    //以下处理小窗关联事项
    private void toGameFloatWindow() {
        mPresenter.setRenderTarget(null);
        if (mGameFloatWindow == null) {
            mGameFloatWindow = GameWindowManager.getInstance(this).createGameFloatWindow();
        }
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                mGameFloatWindow.show();
            }
        }, 500);
        quitApp(false);
        GameActivity.this.finish();
    }

    //事件 心跳
    private void eventAppHeartbeat() {
        mEventHandler.removeMessages(MESSAGE_EVENT_APP_HEARTBEATS);
        mEventHandler.sendEmptyMessageDelayed(MESSAGE_EVENT_APP_HEARTBEATS, 60 * 1000);
    }

    private View mLoadingLayout;
    private TextView mSwitchingView;
    private TextView mLoadingStatusTv;

    /**
     * Holds the last switch type from the account observer; replaceFragment uses it to pick the
     * create or switching text.
     */
    private int mMultiActionType = -1;
    /**
     * Types 1 and 2 snapshot the current frame, store it with the account, then switch on the main
     * thread. Type 3 switches only when the deleted account was active and accounts remain, and
     * always quits the deleted account.
     */
    private AppUserProfile.ChangeObserver mAccountObserver = new AppUserProfile.ChangeObserver() {
        @Override
        public void onChanged(int type, Bundle extras) {
            LogUtil.d(TAG, "AppUserProfile.ChangeObserver onChanged..type = " + type + ", extras = " + BundleUtil.toPrintBundle(extras));
            switch (type){
                case 1:
                case 2:
                    // Missing keys fall back to empty strings.
                    String uuid = extras.getString("uuid", "");
                    String startFlow = extras.getString("flowId", "");

                    // The suspend timeout and the snapshot both use the same value of 10800.
                    mPresenter.setSuspendTimeout(10800);
                    MultiStateManager.getInstance().state_Start(uuid, startFlow);

                    mPresenter.captureFrame(new TaskCallback<Bitmap>() {
                        @Override
                        public void onResult(int code, Bitmap bitmap) {
                            mAppUserProfile.updateAccountSnapState(uuid, bitmap, System.currentTimeMillis(), 10800);
                            // The capture callback may arrive off the main thread, so the switch
                            // is posted back to it before touching views and fragments.
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    mMultiActionType = type;
                                    replaceFragment();
                                }
                            });
                        }
                    });
                    break;
                case 3:
                    List<SubAccount> list = mAppUserProfile.getAllAccounts();
                    boolean isActiveDel = extras.getBoolean("isActiveDel", false);
                    String deletedUuid = extras.getString("uuid", "");
                    String stopFlow = extras.getString("flowId", "");
                    if(isActiveDel && list.size() > 0){
                        MultiStateManager.getInstance().state_Start(deletedUuid, stopFlow);
                        mMultiActionType = type;
                        replaceFragment();
                    }
                    MultiHelper.quitAccount(deletedUuid, stopFlow);
                    break;
            }
        }
    };

    private void onTouchGoClear() {
        // Opens the system list of installed apps, records the tap, and sets the flag that marks
        // the user went to clear space.
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        startActivity(intent);
        EventAnalyticsUtil.onTouchGoClear();
        YiKeUtil.isGoClear = true;
    }

    //事件心跳 60S
    private final Handler mEventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_EVENT_APP_HEARTBEATS: {
                    EventTrack.event("app_heartbeats");
                    // Reposting from inside the handler keeps the heartbeat going every 60 s until
                    // onDestroy clears the queue.
                    mEventHandler.sendEmptyMessageDelayed(MESSAGE_EVENT_APP_HEARTBEATS, 60 * 1000);
                }
                break;
            }
            return true;
        }
    });

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifeCycleMsgEmitter.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifeCycleMsgEmitter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifeCycleMsgEmitter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLifeCycleMsgEmitter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifeCycleMsgEmitter.onStop();
    }

}
