/*
 * Hosts a streamed cloud game in an HmcpVideoView, or a web game in a WebView, and wraps it with a
 * floating info panel, a multi-open ball, live network stats, and background download, install and
 * promotion flows. The presenter drives the session and calls back into the CloudGameView methods
 * here. Most of these hide the panel, then show a DownloadHelper dialog or restart the download
 * service for a numbered scene. Requests from the game (pay, clipboard, permissions, GPS, screen
 * capture, urls) enter through public methods and are answered over videoView messages. One
 * main-thread Handler carries all delayed work, and in picture-in-picture most dialogs are skipped
 * or postponed through postponedScene.
 */
package com.valtetor.cloud.game.ui;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import lib.common.android.util.EventReporter;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.bumptech.glide.Glide;


import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.google.android.material.snackbar.Snackbar;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ClipBoardData;
import com.privilin.hmcp.beans.ClipBoardItemData;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.GPSData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.cloud.video.DownloadLifeCycleCallback;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.base.BaseActivity;
import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.download.DownloadCleaner;
import com.valtetor.cloud.game.download.DownloadPromptState;
import com.valtetor.cloud.game.manager.LoadingHelper;
import com.valtetor.cloud.game.manager.PromotionManager;
import com.valtetor.cloud.game.manager.SessionManager;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.mvp.model.entity.PayResult;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;
import com.valtetor.cloud.game.mvp.presenter.CloudGamePresenter;
import com.valtetor.cloud.game.mvp.view.CloudGameView;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.service.MCGPromoteService;
import com.valtetor.cloud.game.utils.ClipboardHelper;
import com.valtetor.cloud.game.utils.DownloadControl;
import com.valtetor.cloud.game.utils.DownloadHelper;
import com.valtetor.cloud.game.utils.IntentUtils;
import com.valtetor.cloud.game.utils.LaunchHelper;
import com.valtetor.cloud.game.utils.LocationHelper;
import com.valtetor.cloud.game.utils.MultiOpenManager;
import com.valtetor.cloud.game.utils.PrivacyUtils;
import com.valtetor.cloud.game.utils.StatsHelper;
import com.valtetor.cloud.game.utils.UidStore;
import com.valtetor.cloud.game.utils.sdk.SdkHelper;
import com.valtetor.cloud.game.widget.CustomHookTimeDialog;
import com.valtetor.cloud.game.widget.ProtocolDialog;
import com.valtetor.cloud.game.widget.SlideView;
import com.valtetor.cloud.game.widget.TouchMoveLayout;
import com.valtetor.cloud.game.widget.info_pop.InfoNewPopUtils;
import c.i.a.a.l.a.OnInfoPopListener;
import com.valtetor.hotfix.PatchApplyListener;
import com.valtetor.hotfix.PatchManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the CloudGameView that CloudGamePresenter reports to, and listens to the system
 * clipboard so local copies can reach the cloud game. Most fields are public view and state
 * holders shared by the callbacks below, and all of them are touched on the main thread except
 * applyState, which the patch thread writes.
 */
public class CloudGameActivity extends BaseActivity<CloudGamePresenter>
        implements CloudGameView, ClipboardManager.OnPrimaryClipChangedListener {

    private static final String TAG = "--CloudGameActivity";
    /**
     * Preference keys marking whether each permission has been asked before. They let the
     * permission dialogs tell a first request from a permanent denial, because
     * shouldShowRequestPermissionRationale is false in both cases.
     */
    private static final String KEY_STORAGE_FIRST = "KEY_STORAGE_FIRST";
    private static final String KEY_CAMERA_FIRST = "KEY_CAMERA_FIRST";
    private static final String KEY_AUDIO_FIRST = "KEY_AUDIO_FIRST";
    private static final String KEY_LOCATION_FIRST = "KEY_LOCATION_FIRST";
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Only the first grant result of each request is read there.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 0x1111;
    private static final int PERMISSIONS_REQUEST_CAMERA = 0x1112;
    private static final int PERMISSIONS_REQUEST_GET_ACCOUNT_PWD = 0x1113;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1114;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_TO_SELECT_PIC = 0x1115;

    /**
     * Activity-result codes and the handler message tag. An album pick comes back as a Uri that is
     * queued for upload. Returning from the H5 pay screen reports result 10 to the game.
     * SDK_PAY_FLAG tags the message carrying the Alipay PayTask result map.
     */
    private static final int REQUEST_PIC_FROM_ALBUM = 0x6000;
    private static final int REQUEST_H5_PAY = 0x5000;
    private static final int SDK_PAY_FLAG = 0x1001;

    /**
     * Delay in milliseconds, 25 000, before the first pay-timer refresh after a payment starts.
     * refreshTimerTask then repeats on its own 25 000 ms literal.
     */
    private static final int CLOUD_GAME_DELAY_MAX_TIME = 25 * 1000;

    public LoadingHelper loadingHelper;
    public boolean showStats;
    /**
     * True while the session is in hook mode after onHookStarted. While it is set, onPlaybackReset
     * shows no quit prompt; onHookBus clears it again.
     */
    public boolean isHooking;
    /**
     * Pending fade-and-tuck of the float button, kept so that grabbing the button again can cancel
     * it before it runs.
     */
    public Runnable tuckFloatRunnable;
    // Scene whose dialog was postponed while in picture-in-picture mode
    public int postponedScene;
    public View floatSwitch;
    public ConstraintLayout floatBall;
    public View floatBallCenter;
    public WebView webView;
    public View vWebCover;
    public ClipboardManager cm;
    /**
     * Last text sent to the game by either clipboard path. Both the listener and the polling
     * runnable compare new text against it, so the same text is never sent twice in a row.
     */
    public String lastClipboardData;
    /**
     * Patch state that applyPatch also mirrors into MicroApp. It is 0 until applyPatch first runs,
     * 1 while applying, and 2 after a successful apply.
     */
    public int applyState;
    public String pendingFileName;
    public HmcpVideoView videoView;
    public ImageView flCover;
    public ImageView ivBg;
    public LinearLayout llStats;
    public LinearLayout ll_cid;
    public TextView rtvDisplay;
    public TextView rtvBitrate;
    public TextView rtvDelay;
    public TextView rtvPacket;
    public TextView rtv_cid;
    /**
     * Bound asynchronously through connection, so it stays null until onServiceConnected runs.
     * Most callers check it first.
     */
    public MCGDownloadService downloadService;
    public MCGPromoteService promoteService;
    public boolean isForeground;
    /**
     * "1" after a latency report in the foreground while the download service is bound, "2" after
     * one in the background, and null before any report. The switch from "2" back to foreground
     * resets the download speed.
     */
    public String networkState;
    /**
     * Set when disk space runs out and handed to the info panel and to the exit dialog.
     * privacyAgreeNext resets it.
     */
    public boolean noSpace;
    /**
     * Wall-clock time of the first shown frame, passed to the info panel when it opens.
     */
    public long startTime;
    public ProtocolDialog protocolDialog;
    public Location location;
    public View floatView;
    public View fl_verify;
    /**
     * Album picture waiting to be uploaded. onActivityResult writes it, and onConnectionRestored
     * consumes it under the activity lock and then clears it.
     */
    public CloudFile pendingFile;
    public View flPromoteLogo;
    public ImageView ivPromote;
    public boolean isPromoteClosed = false;
    public String clipboardData = "";
    /**
     * Items inflated into floatBall by earlier refreshes, remembered so that the next refresh can
     * remove them before inflating fresh ones.
     */
    public final Set<View> floatBallItems = new HashSet<>();
    /**
     * Latest online player count, replayed by verify-fail scene 5.
     */
    public int playerCount = 0;
    /**
     * True while the verify-fail dialog is open. onGameReadyToPlay shows no play prompt during
     * that time.
     */
    public boolean verifyFailShown = false;
    /**
     * Guards needGps against overlapping requests. It is cleared when a request completes, when
     * its dialog is declined, on a first-time rationale, and in onRestart after a trip to the
     * settings screen.
     */
    public volatile boolean isRequestingGps = false;
    /**
     * Set by enterInOtherUI. While it is true, both back press and the web cover click return to
     * the game instead of navigating or exiting.
     */
    public boolean isEnterFloat = false;

    /**
     * Starts a game screen for a uid. Empty uid or createNew values are left out of the extras
     * rather than stored as empty strings. The multi-open ball calls this with a uid and then
     * finishes the current instance, so only one game screen stays in the stack.
     */
    public static void start(Context context, String uid, String createNew) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(uid)) {
            bundle.putString("uid", uid);
        }
        if (!TextUtils.isEmpty(createNew)) {
            bundle.putString("createNew", createNew);
        }
        Intent intent = new Intent(context, CloudGameActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public CloudGamePresenter createPresenter() {
        return new CloudGamePresenter();
    }

    @Override
    public void readIntentExtras(Bundle bundle) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records on the application object that a game screen has been created.
        MicroApp.getInstance().setCloudGameCreated(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mcg_activity_client;
    }

    @Override
    public void initView() {
        LogUtils.dTag(TAG, "--activity onCreate");
        // Keeps the display awake for as long as this window exists, so the stream does not dim
        // during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered here and unregistered both in confirmExit and in onDestroy.
        EventReporter.register(this);
        videoView = findViewById(R.id.vv_game);
        flCover = findViewById(R.id.iv_cover);
        ivBg = findViewById(R.id.iv_bg);
        llStats = findViewById(R.id.ll_stats_info);
        rtvDisplay = findViewById(R.id.rtv_display);
        rtvBitrate = findViewById(R.id.rtv_bitrate);
        rtvDelay = findViewById(R.id.rtv_delay);
        rtvPacket = findViewById(R.id.rtv_packet);
        ll_cid = findViewById(R.id.ll_cid);
        rtv_cid = findViewById(R.id.rtv_cid);

        SlideView svUnlock = findViewById(R.id.lockView);
        // Sliding the lock view ends the hook-mode screen. The notice shown by onHookStarted is
        // hidden and the presenter resets the session.
        svUnlock.setOnUnlockListener((SlideUnlockListener) () -> {

            showHookingNotice(false, "");

            presenter.reset(this);

        });
        floatView = findViewById(R.id.rl_show);
        fl_verify = findViewById(R.id.fl_verify);
        TouchMoveLayout mTouchLayout = findViewById(R.id.touch_model);
        // Tapping the float button opens the info panel, which hides the button until the panel is
        // dismissed.
        floatView.setOnClickListener(v -> {
            showFloat();
        });
        floatSwitch = findViewById(R.id.float_iv_switch);
        floatBall = findViewById(R.id.float_ball);
        // floatBallCenter is looked up by a raw id. refreshMultiOpenFloat uses the same id as its
        // circle constraint, so every ball item orbits this view.
        floatBallCenter = findViewById(2131166789);
        // The tag records which screen edge the ball opens from, with true meaning left. It starts
        // on the left and is updated when the switch is dragged.
        floatBall.setTag(true);
        // A click flips the switch's selected state, and refreshMultiOpenFloat reads that state to
        // open or close the ball.
        floatSwitch.setOnClickListener(v -> {
            boolean selected = v.isSelected();
            floatSwitch.setSelected(!selected);
            refreshMultiOpenFloat();
        });
        mTouchLayout.setOnDragViewTouchedListener(new DragViewTouchedListener() {
            @Override
            public void onDragCaptured(View tochedView) {
                // Grabbing the float button cancels any pending tuck and restores full opacity.
                // Grabbing the switch closes the ball, so the open ball does not stay behind while
                // the switch moves.
                if (tochedView.getId() == R.id.rl_show) {
                    handler.removeCallbacks(tuckFloatRunnable);
                    floatView.setAlpha(1.0f);
                } else if (tochedView.getId() == R.id.float_iv_switch) {
                    floatSwitch.setSelected(false);
                    floatBall.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDragReleased(View toucedView, boolean isLeft) {

                // With no touched view, the switch is deselected, the side is stored, and a
                // relayout follows. Because the switch is now unselected, that relayout hides the
                // ball.
                if (toucedView == null) {
                    floatSwitch.setSelected(false);
                    floatBall.setTag(isLeft);
                    refreshMultiOpenFloat();
                } else if (toucedView.getId() == R.id.rl_show) {
                    // Fade the float button and tuck it half into the screen edge after a while
                    tuckFloatRunnable = new Runnable() {
                        @Override
                        public void run() {
                            floatView.setAlpha(0.7f);
                            // After the 3000 ms wait the button fades to alpha 0.7 and shifts 25
                            // dp past the edge it was dropped on: -25 dp on the left, +25 dp on
                            // the right.
                            if (isLeft) {
                                ViewCompat.offsetLeftAndRight(floatView, SizeUtils.dp2px(-25.0f));
                            } else {
                                ViewCompat.offsetLeftAndRight(floatView, SizeUtils.dp2px(25.0f));
                            }
                        }
                    };
                    // A drag that starts within these 3000 ms removes the runnable in
                    // onDragCaptured, so the button is not tucked in mid-drag.
                    handler.postDelayed(tuckFloatRunnable, 3000);
                } else if (toucedView.getId() == R.id.float_iv_switch) {
                    // Only the side is recorded here; the ball is laid out on the next switch
                    // click.
                    floatBall.setTag(isLeft);
                }

            }
        });
        flPromoteLogo = findViewById(R.id.fl_promote);
        ivPromote = findViewById(R.id.iv_promote);
        View ivPromoteClose = findViewById(R.id.iv_promote_logo);
        // Closing the promotion logo hides it and sets isPromoteClosed. hidePromoteLogo checks
        // that flag before acting.
        ivPromoteClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.report(1106);
                flPromoteLogo.setVisibility(View.GONE);
                isPromoteClosed = true;
            }
        });
        ivPromote.setOnClickListener(view -> {
            PromotionMaterial promotionMaterial = GameConfig.getInstance().getPromotion();
            // Type "1" promotes an app: launch it if installed, else install an already downloaded
            // file, else start its download through the promote service. Type "2" opens a web
            // page. Any other type does nothing.
            switch (promotionMaterial.getPromotionType()) {
                case "1":
                    boolean hasApplocation = AppUtils.isAppInstalled(promotionMaterial.getPromotionPkgName());
                    if (hasApplocation) {
                        AppUtils.launchApp(promotionMaterial.getPromotionPkgName());
                    } else {
                        boolean hasFile = PromotionManager.getInstance().hasLocalFile(promotionMaterial.getContentMainUrl());
                        if (hasFile) {
                            StatisticsReporter.report(1105);
                            IntentUtils.install(MicroApp.getInstance(), PromotionManager.getInstance().getLocalPath(promotionMaterial.getContentMainUrl()));
                        } else {
                            bindPromoteService(promotionMaterial);
                        }
                    }
                    break;
                case "2":
                    StatisticsReporter.report(1108, "1");
                    openWebPromotion(promotionMaterial.getContentMainUrl(), promotionMaterial.getWebPromotionScreen());
                    break;
            }

        });
        View llInfoCover = findViewById(R.id.fl_info_cover);
        // The loading overlay drawn over the info cover, shown by showLoadingMessage and hidden by
        // hideLoading.
        loadingHelper = new LoadingHelper(llInfoCover);
        webView = findViewById(2131166912);
        vWebCover = findViewById(R.id.v_web_cover);
        // In float mode, set by enterInOtherUI, the cover returns to the game and hides itself.
        // Otherwise it acts as a back button for the web game and asks to exit only when there is
        // no web history left.
        vWebCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnterFloat) {
                    if (videoView != null) {
                        videoView.backToGame();
                    }
                    if (vWebCover != null) {
                        vWebCover.setVisibility(View.GONE);
                    }
                    isEnterFloat = false;
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        confirmExit();
                    }
                }

            }
        });
        // Listens on the application context's clipboard service; onDestroy removes the listener.
        // Each change reaches onPrimaryClipChanged.
        cm = (ClipboardManager) MicroApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.addPrimaryClipChangedListener(this);
    }

    /**
     * Lays out the multi-open ball: one item per opened game, arranged on a circle around the switch.
     */
    public final void refreshMultiOpenFloat() {
        List<String> uidList = MultiOpenManager.getInstance().getUidList();
        if (uidList != null) {
            LogUtils.dTag("--UID", "--multi open CloudGameActivity multiOpenUidList== " + uidList.toString());
        }
        // A single open game needs no ball. The stored float-switch preference is turned off and
        // both views are hidden before any layout work.
        if (uidList.size() == 1) {
            SPUtils.getInstance().put("sp_multi_open_game_float_switch", false);
            floatSwitch.setSelected(false);
            floatSwitch.setVisibility(View.INVISIBLE);
            floatBall.setVisibility(View.INVISIBLE);
            return;
        }
        if (floatSwitch.isSelected()) {
            floatBall.setVisibility(View.VISIBLE);
            boolean isLeft = (Boolean) floatBall.getTag();
            ConstraintLayout.LayoutParams centerParams = (ConstraintLayout.LayoutParams) floatBallCenter.getLayoutParams();
            // On the left the ball's x matches the switch. On the right the ball moves left by
            // half of (ball width minus switch width). For example, a 220 dp ball with a 40 dp
            // switch sits 90 dp left of the switch.
            if (isLeft) {
                floatBall.setX(floatSwitch.getX());
                centerParams.leftToLeft = 0;
                centerParams.rightToRight = -1;
            } else {
                floatBall.setX(floatSwitch.getX() - (SizeUtils.dp2px(220.0f) - floatSwitch.getMeasuredWidth()) / 2.0f);
                centerParams.rightToRight = 0;
                centerParams.leftToLeft = -1;
            }
            // Centres the 220 dp ball vertically on the switch. With a 40 dp switch the distance
            // is 90 dp, so the ball's top sits 90 dp above the switch's top.
            int distance = (SizeUtils.dp2px(220.0f) - floatSwitch.getMeasuredHeight()) / 2;
            floatBall.setY(floatSwitch.getY() - distance);
            floatBallCenter.setLayoutParams(centerParams);
            // Items from earlier layouts are removed first, so repeated refreshes do not stack
            // duplicate numbers.
            for (View view : floatBallItems) {
                floatBall.removeView(view);
            }
            // One numbered item is added per open uid, each placed on a 90 dp radius circle around
            // the centre view.
            for (int i = 0; i < uidList.size(); i++) {
                View item = LayoutInflater.from(this).inflate(2131296721, floatBall, false);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-2, -2);
                params.circleConstraint = 2131166789;
                params.circleRadius = SizeUtils.dp2px(90.0f);
                // The angles spread items over the half circle facing away from the left edge. Two
                // items sit at 45 and 135 degrees, three at 45, 90 and 135. Four or more sit at
                // 180/(n-1)*i, so five items land at 0, 45, 90, 135 and 180.
                if (isLeft) {
                    if (uidList.size() == 1) {
                        params.circleAngle = 90.0f;
                    } else if (uidList.size() == 2) {
                        params.circleAngle = i * 90 + 45;
                    } else if (uidList.size() == 3) {
                        params.circleAngle = i * 45 + 45;
                    } else {
                        params.circleAngle = 180.0f / (uidList.size() - 1) * i;
                    }
                } else if (uidList.size() == 1) {
                    params.circleAngle = 270.0f;
                } else if (uidList.size() == 2) {
                    params.circleAngle = 360 - (i * 90 + 45);
                } else if (uidList.size() == 3) {
                    params.circleAngle = 360 - (i * 45 + 45);
                } else {
                    params.circleAngle = 360.0f - 180.0f / (uidList.size() - 1) * i;
                }
                item.setLayoutParams(params);
                TextView name = item.findViewById(2131166902);
                // The item whose uid is now playing is marked selected. Labels are 1-based, so the
                // first uid shows "1".
                name.setSelected(TextUtils.equals(MultiOpenManager.getInstance().getUid(i), GameConfig.getInstance().getCurrentUid()));
                name.setText(String.valueOf(i + 1));
                View ivClose = item.findViewById(2131166441);
                // index is captured for both listeners. They look the uid up again by position
                // when clicked, so they read whatever the list holds at that position at that
                // moment.
                int index = i;
                ivClose.setOnClickListener(view -> {
                    StatisticsReporter.report(2137, MultiOpenManager.getInstance().getUid(index));
                    // Closing the game now playing restarts this screen with the uid chosen in the
                    // dialog, after removing the current uid from both stores. Closing another
                    // game only removes it from both stores and lays the ball out again.
                    if (TextUtils.equals(GameConfig.getInstance().getCurrentUid(), MultiOpenManager.getInstance().getUid(index))) {
                        DownloadHelper.showCloseCurrentGame(2, (openUid, closeUidList) -> {
                            String currentUid = GameConfig.getInstance().getCurrentUid();
                            MultiOpenManager.getInstance().remove(currentUid);
                            UidStore.getInstance().remove(currentUid);
                            start(CloudGameActivity.this, openUid, "");
                            CloudGameActivity.this.finish();
                        });
                    } else {
                        DownloadHelper.showCloseOtherGame(() -> {
                            String closeUid = MultiOpenManager.getInstance().getUid(index);
                            UidStore.getInstance().remove(closeUid);
                            MultiOpenManager.getInstance().removeAt(index);
                            refreshMultiOpenFloat();
                        });
                    }
                });
                // Tapping another game's number saves the current uid in UidStore and restarts
                // this activity for the chosen uid. Tapping the current game's number does
                // nothing.
                name.setOnClickListener(view -> {
                    String uid = MultiOpenManager.getInstance().getUid(index);
                    if (TextUtils.equals(uid, GameConfig.getInstance().getCurrentUid())) {
                        return;
                    }
                    StatisticsReporter.report(2136, GameConfig.getInstance().getCurrentUid(), uid);
                    UidStore.getInstance().add(GameConfig.getInstance().getCurrentUid());
                    start(CloudGameActivity.this, uid, "");
                    CloudGameActivity.this.finish();
                });
                floatBall.addView(item);
                floatBallItems.add(item);
            }
        } else {
            floatBall.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("NewApi")
    public final void showFloat() {
        // The float button is hidden while the info panel is open; onPopDismiss brings it back
        // through refreshPanelVisibility.
        floatView.setVisibility(View.INVISIBLE);
        // The panel receives the no-space flag, the stream's resolution list and the first-frame
        // time, and reports the player's choices through the callback below.
        InfoNewPopUtils.getInstance().show(this, noSpace, videoView.getResolutionList(), startTime, new InfoPopCallback() {

            public void onNetworkStateSwitch(boolean isChecked) {
                // showStats is kept so that the stats row can be restored after leaving
                // picture-in-picture.
                showStats = isChecked;
                if (isChecked) {
                    StatisticsReporter.report(2026, "1");
                    llStats.setVisibility(View.VISIBLE);
                } else {
                    StatisticsReporter.report(2026, "0");
                    llStats.setVisibility(View.GONE);
                }
            }

            public void onPipClick() {
                if (!CloudGameActivity.this.isFinishing()) {
                    InfoNewPopUtils.getInstance().dismiss();
                }
                // Picture-in-picture is tried only when the app op reports MODE_ALLOWED for this
                // app's uid; otherwise the player is offered the app settings screen. On O and
                // later the window keeps the screen's aspect ratio, for example 1080 by 2340.
                boolean pipAllowed = false;
                AppOpsManager appOpsManager = (AppOpsManager) CloudGameActivity.this.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, MicroApp.getInstance().getApplicationInfo().uid, MicroApp.getInstance().getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    pipAllowed = true;
                }
                if (pipAllowed) {
                    StatisticsReporter.report(2127);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PictureInPictureParams params = new PictureInPictureParams.Builder()
                                .setAspectRatio(new Rational(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())).build();
                        CloudGameActivity.this.enterPictureInPictureMode(params);
                    } else {
                        CloudGameActivity.this.enterPictureInPictureMode();
                    }
                } else {
                    StatisticsReporter.report(2128);
                    DownloadHelper.showConfirm(StringUtils.getString(R.string.permission_failed_tip_pip),
                            () -> IntentUtils.openAppSettings(CloudGameActivity.this, MicroApp.getInstance().getPackageName()), null);
                }
            }

            public void onQualitySelected(ResolutionInfo info) {
                // A null selection is reported as an empty name but is still passed on to the
                // stream.
                StatisticsReporter.report(2023, info == null ? "" : info.name);

                videoView.onSwitchResolution(1, info, 0);
            }

            public void onPopDismiss() {
                refreshPanelVisibility();
            }

            // With isPause true, the download manager is stopped and the prompt loop may be
            // scheduled again through startDownloadIfNeeded. Otherwise the prompt loop is
            // cancelled and a speed-limited scene 0 download begins.
            public void onDownloadSwitch(boolean isPause) {
                if (isPause) {
                    downloadService.stopDownloadManager();
                    startDownloadIfNeeded();
                } else {
                    stopDownload();
                    startDownloadTask(0);
                }
            }

            // Unlike a click on the logo, an app promotion here always goes straight to the
            // promote service, without checking for an installed app or a local file.
            public void onPromotionClick(PromotionMaterial m) {
                switch (m.getPromotionType()) {
                    case "1":
                        bindPromoteService(m);
                        break;
                    case "2":
                        StatisticsReporter.report(1108, "0");

                        openWebPromotion(m.getContentMainUrl(), m.getWebPromotionScreen());
                        break;
                }
            }

            public void onMultiOpenFloatSwitch(boolean value) {
                refreshFloatVisibility();
            }
        });
    }

    /**
     * Does nothing while the url is already downloading. The first call binds the promote service,
     * passing the material as an extra. Once promoteConnection has stored the service, later calls
     * ask it directly.
     */
    public final void bindPromoteService(PromotionMaterial m) {
        if (!PromotionManager.getInstance().isDownloading(m.getContentMainUrl())) {
            StatisticsReporter.report(1101, "0", m.getContentMainUrl());
            if (promoteService == null) {
                Intent promote = new Intent(CloudGameActivity.this, MCGPromoteService.class);
                promote.putExtra("extra_download_url", m);
                bindService(promote, promoteConnection, BIND_AUTO_CREATE);
            } else {
                promoteService.startPromotionDownload(m);
            }
        }
    }

    @Override
    public void initData() {
        // Runs once initView has found the views.
        handler.post(this::initDelayData);
    }

    /**
     * Runs on a later main-loop pass than initData. The panel is hidden first. Then either setup
     * continues after earlier consent, or the protocol dialog asks for consent, and its agree
     * button continues the same way.
     */
    @Override
    public void initDelayData() {
        hidePop();
        boolean isAgree = PrivacyUtils.isAgreed();
        if (isAgree) {
            privacyAgreeNext();
        } else {
            showProtocolDialog();
        }
    }

    /**
     * Setup after consent: consumes the launch intent, clears login state and resets the
     * presenter, clears noSpace, and binds the download service.
     */
    public final void privacyAgreeNext() {
        SPUtils.getInstance().getBoolean("sp_permission_guide", false);
        clearLoginState();
        noSpace = false;
        bindDownloadService();
    }

    /**
     * On success the SDK helper is initialised with the configured key before the presenter
     * attaches and starts the video view. On failure the load-error path runs.
     */
    @Override
    public void initSdkSuccess(boolean initSdkSuccess) {
        if (initSdkSuccess) {
            SdkHelper.getInstance().init(this, GameConfig.getInstance().getSdkKey());
            presenter.attachVideo(videoView);
            presenter.startVideo(videoView);
        } else {
            showLoadError();
        }
    }

    /**
     * Only a report of exactly 100 triggers install handling, and only when the install mode is
     * not 1. For example, 99 is ignored.
     */
    public void receiveDownloadProgress(int result) {
        if (result == 100 && GameConfig.getInstance().getInstallMode() != 1) {
            handleDownloadSuccess();
        }
    }

    /**
     * Any running report removes the cover image.
     */
    @Override
    public void onRunning(boolean isRunning) {
        hideCoverImage();
    }

    /**
     * Releases the stream and falls back to the queue-retry dialog, then starts the unthrottled
     * scene 3 download.
     */
    public void showLoadError() {
        presenter.releaseVideo(videoView);
        hideLoading();
        hidePop();
        onQueueRetry();
        setWaitQueueDownloadSetting(true, 3);
    }

    /**
     * Stores the count so that verify-fail scene 5 can show it again.
     */
    @Override
    public void onPlayerCountChanged(int count) {
        hidePop();
        playerCount = count;
        DownloadHelper.showOnlineCount(count);
    }

    /**
     * In picture-in-picture this only records scene 3, which is replayed on leaving it. Otherwise
     * every DownloadHelper dialog is closed and the scene 3 download starts at full speed.
     */
    @Override
    public void onQueueRetry() {
        hideCoverImage();
        hidePop();
        if (isInPip()) {
            postponedScene = 3;
        } else {
            DownloadHelper.dismissAll();
            setWaitQueueDownloadSetting(true, 3);
        }
    }

    /**
     * The stream is released and the presenter is marked as being in network error even in
     * picture-in-picture. Only the dialog is skipped there, and it is not postponed.
     */
    @Override
    public void showNoNetDialog() {
        presenter.markNetError(true);
        presenter.releaseVideo(videoView);
        hidePop();
        if (isInPip()) {
            return;
        }
        DownloadHelper.showNetworkError();
    }

    /**
     * Shows the verify-failure dialog while the stored retry count is at most the configured
     * maximum. For example, with a maximum of 3, counts 0 to 3 show the dialog and 4 takes the
     * final path. That path hides the download entry, stops the download, and then offers play or
     * resumes the game.
     */
    public void showVerifyFailDialog(int scene) {
        if (isInPip()) {
            return;
        }
        int count = GameConfig.getInstance().getRetryMaxCount();
        if (SPUtils.getInstance().getInt("sp_downloaded_verify_fail_retry_count", 0) <= count) {
            verifyFailShown = true;
            StatisticsReporter.report(1052);
            hideLoading();
            // Scene 0 leaves the panel as it is; every other scene hides it first.
            if (scene != 0) {
                hidePop();
            }
            // Confirming pauses the download and clears the start flag, then restores what the
            // scene showed: 1 waiting queue, 2 play delay, 3 queue retry, 4 exit confirm, 5 online
            // count, 6 reload with loading text. Any other scene restarts the download and offers
            // play if the game has already started.
            DownloadHelper.showVerifyFail(() -> {
                verifyFailShown = false;
                if (downloadService != null) {
                    downloadService.pauseDownloadManager();
                }
                MicroApp.getInstance().setStartDownload(false);
                switch (scene) {
                    case 1:
                        DownloadHelper.dismissPrompt();
                        setWaitQueueDownloadSetting(true, 1);
                        break;
                    case 2:
                        DownloadHelper.dismissNetPrompt();
                        setWaitQueueDownloadSetting(true, 2);
                        break;
                    case 3:
                        DownloadHelper.dismissAll();
                        setWaitQueueDownloadSetting(true, 3);
                        break;
                    case 4:
                        confirmExit();
                        break;
                    case 5:
                        DownloadHelper.showOnlineCount(playerCount);
                        setWaitQueueDownloadSetting(true, 5);
                        break;
                    case 6:
                        showLoadingMessage(GameConfig.getInstance().getLoadingText());
                        presenter.reloadGame();
                        break;
                    default:
                        startDownloadTask(scene);
                        if (presenter.isStarted()) {
                            onGameReadyToPlay();
                        }
                        break;
                }
            });
        } else {
            // The final fallback is reported only once, because the stored flag suppresses the
            // report on later calls.
            boolean isFinalVerify = SPUtils.getInstance().getBoolean("sp_apk_is_final_verify", false);
            if (!isFinalVerify) {
                StatisticsReporter.report(1053);
                SPUtils.getInstance().put("sp_apk_is_final_verify", true);
            }
            fl_verify.setVisibility(View.GONE);
            DownloadControl.stop(downloadService, 1);
            if (presenter.isStarted()) {
                onGameReadyToPlay();
            } else {
                presenter.resumeGame();
            }
        }
    }

    /**
     * Expects JSON such as {"payInfo":{"m":"payAli","order":...}}, or "m" set to "payH5" with a
     * "url". Other modes are ignored. A request missing its order or url is answered at once with
     * result 13. Malformed JSON is only reported.
     */
    public void receivePay(String message) {
        LogUtils.dTag(TAG, "--receivePay payload == " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("payInfo")) {
                JSONObject payInfoObject = jsonObject.getJSONObject("payInfo");
                if (payInfoObject.has("m")) {
                    String payMode = payInfoObject.getString("m");
                    if ("payAli".equals(payMode)) {
                        StatisticsReporter.report(2202);
                        if (payInfoObject.has("order")) {
                            // The pay timer starts before payment begins, so the game keeps
                            // receiving refreshTimer messages while the player is in the payment
                            // flow.
                            startPayTimeout();
                            String order = payInfoObject.getString("order");
                            StatisticsReporter.report(2203, order);
                            // payV2 blocks until payment ends, so it runs on a new thread and
                            // hands its result back through the handler.
                            new Thread(() -> runAliPay(order)).start();
                        } else {
                            StatisticsReporter.report(2204);
                            payInfoObject.put("result", 13);
                            jsonObject.put("payInfo", payInfoObject);
                            sendPayToGame(jsonObject.toString(), false);
                        }
                    } else if ("payH5".equals(payMode)) {
                        StatisticsReporter.report(2206);

                        if (payInfoObject.has("url")) {
                            startPayTimeout();
                            String payUrl = payInfoObject.getString("url");
                            StatisticsReporter.report(2207, payUrl);
                            Intent intent = new Intent(CloudGameActivity.this, MicroClientPayH5Activity.class);
                            intent.putExtra("url", payUrl);
                            // The H5 page runs in its own activity. onActivityResult answers the
                            // game when that activity returns.
                            startActivityForResult(intent, REQUEST_H5_PAY);
                        } else {
                            StatisticsReporter.report(2208);
                            payInfoObject.put("result", 13);
                            jsonObject.put("payInfo", payInfoObject);
                            sendPayToGame(jsonObject.toString(), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            StatisticsReporter.report(2201);
            e.printStackTrace();
        }
    }

    /**
     * Runs off the main thread. The result map goes to the main-thread handler as an SDK_PAY_FLAG
     * message, so building the JSON and messaging the game happen on the main thread.
     */
    private void runAliPay(String payInfo) {
        PayTask alipay = new PayTask(CloudGameActivity.this);
        Map<String, String> result = alipay.payV2(payInfo, true);

        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Keeps the game's pay timer alive while a payment is in progress.
     */
    public final void startPayTimeout() {
        // Only the first refresh waits here; each run of refreshTimerTask then schedules the next
        // one.
        handler.postDelayed(refreshTimerTask, CLOUD_GAME_DELAY_MAX_TIME);
    }

    public final void cancelPayTimeout() {
        handler.removeCallbacks(refreshTimerTask);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> responseMap = (Map<String, String>) msg.obj;
                PayResult payResult = new PayResult(responseMap);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                try {
                    JSONObject orderObject = new JSONObject(responseMap);
                    JSONObject payInfoObject = new JSONObject();
                    payInfoObject.put("m", "payAli");
                    // Status strings map to game codes: "9000" gives 0, "6001" gives 12, "4000"
                    // gives 11, and anything else gives 10. The raw map is forwarded as
                    // resultJson.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payInfoObject.put("result", 0);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        payInfoObject.put("result", 12);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        payInfoObject.put("result", 11);
                    } else {
                        payInfoObject.put("result", 10);
                    }
                    payInfoObject.put("resultJson", orderObject.toString());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payInfo", payInfoObject);
                    StatisticsReporter.report(2205, jsonObject.toString());
                    // true means a delivered result also cancels the pay timer.
                    sendPayToGame(jsonObject.toString(), true);
                } catch (JSONException e) {
                    // If building the JSON fails, the game still gets an answer: a fixed payAli
                    // result of 13.
                    String result = "{\"payInfo\":{\"m\":\"payAli\",\"result\":13}}";
                    StatisticsReporter.report(2205, result);
                    sendPayToGame(result, true);
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * In picture-in-picture only scene 3 is recorded. Otherwise an installed game gets the
     * installed notice, and an uninstalled one installs only when the config says it should.
     */
    @Override
    public void showInstallDialog() {
        if (isInPip()) {
            postponedScene = 3;
        } else {
            if (MicroApp.getInstance().isInstalled()) {
                DownloadHelper.showInstalled();
            } else {
                boolean shouldInstall = GameConfig.getInstance().shouldInstall();
                if (shouldInstall) {
                    StatisticsReporter.report(1045);
                    applyInstall();
                }
            }
        }
    }

    /**
     * Location counts as granted when either fine or coarse permission is. With it, the last known
     * fix is sent at once and the guard is cleared. Without it, a confirm dialog leads to the
     * permission flow.
     */
    public void needGps() {
        if (isRequestingGps) {
            return;
        }
        isRequestingGps = true;
        String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean hasPermission = false;
        for (String permission : locationPermissions) {
            int ret = ContextCompat.checkSelfPermission(this, permission);
            hasPermission |= (ret == PackageManager.PERMISSION_GRANTED);
        }
        if (hasPermission) {
            location = getLastLocation();
            sendGpsData();
            isRequestingGps = false;
        } else {
            DownloadHelper.showConfirm(StringUtils.getString(R.string.permission_description_gps),
                    () -> {
                        // On the first try, or when the system would show a rationale, the
                        // first-time marker is saved and the guard cleared. Otherwise the settings
                        // screen opens and isRequestingGps stays set until onRestart.
                        boolean isFirst = SPUtils.getInstance().getBoolean(KEY_LOCATION_FIRST, true);
                        if (isFirst || ActivityCompat.shouldShowRequestPermissionRationale(CloudGameActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            StatisticsReporter.report(2120);
                            SPUtils.getInstance().put(KEY_LOCATION_FIRST, false);
                            // No location permission launcher is registered, so this request ends here.
                            isRequestingGps = false;
                            return;
                        }
                        PermissionUtils.launchAppDetailsSettings();
                    }, () -> isRequestingGps = false);
        }
    }

    /** How saving a screen capture the game asked for ended: the player is told. */
    private final DownloadLifeCycleCallback screenCapSaved = new DownloadLifeCycleCallback() {
        // Only permission, completion and failure events reach the player, as toasts; start and
        // progress events are ignored.
        @Override
        public void onPermissionNotGranted(String permission) {
            ToastUtils.showShort(R.string.mcg_screen_cap_failed);
        }

        @Override
        public void onStart(DownloadMode mode) {
        }

        @Override
        public void onDownloading() {
        }

        @Override
        public void onDownload(CloudFile file) {
        }

        @Override
        public void onProgress(CloudFile file, long fileSize, long downloadedSize) {
        }

        @Override
        public void onDownloaded(CloudFile file) {
            ToastUtils.showShort(R.string.mcg_screen_cap_saved);
        }

        @Override
        public void onDownloadFail(CloudFile file, int errorCode, String message) {
            LogUtils.eTag(TAG, "screen capture not saved: " + errorCode + " " + message);
            ToastUtils.showShort(R.string.mcg_screen_cap_failed);
        }

        @Override
        public void onFail(DownloadMode mode, int errorCode, String message) {
            LogUtils.eTag(TAG, "screen capture not saved: " + errorCode + " " + message);
            ToastUtils.showShort(R.string.mcg_screen_cap_failed);
        }

        @Override
        public void onFinish(DownloadMode mode) {
        }
    };

    /**
     * With write permission, the capture named by key is downloaded from the cloud through the
     * video view. Without it, the key is parked in pendingFileName so that the permission result
     * can continue the download.
     */
    public void saveScreenCap(String key) {
        if (ContextCompat.checkSelfPermission(CloudGameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            StatisticsReporter.report(2105, "1");
            CloudFile file = new CloudFile();
            file.setName(key);
            StatisticsReporter.report(2106);
            if (videoView != null) {
                videoView.download(file, screenCapSaved);
            }
        } else {
            // The first-time preference tells a never-asked permission from a permanent denial.
            // Both make shouldShowRequestPermissionRationale false, so only a later call without a
            // rationale goes to the app settings screen.
            DownloadHelper.showConfirm(StringUtils.getString(R.string.permission_description_storage), () -> {
                boolean isFirst = SPUtils.getInstance().getBoolean(KEY_STORAGE_FIRST, true);
                if (isFirst || ActivityCompat.shouldShowRequestPermissionRationale(CloudGameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SPUtils.getInstance().put(KEY_STORAGE_FIRST, false);
                    pendingFileName = key;
                    ActivityCompat.requestPermissions(CloudGameActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    PermissionUtils.launchAppDetailsSettings();
                }

            }, null);
        }
    }

    /**
     * Read permission is needed to open the system picker for a single image. The picked Uri is
     * checked in onActivityResult and uploaded on the next onConnectionRestored.
     */
    public void uploadPic() {
        if (ContextCompat.checkSelfPermission(CloudGameActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            StatisticsReporter.report(2105, "1");
            DownloadHelper.showPhotoPicker(() -> {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                photoPickerIntent.setAction(Intent.ACTION_PICK);
                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                StatisticsReporter.report(2107);
                startActivityForResult(photoPickerIntent, REQUEST_PIC_FROM_ALBUM);
            });

        } else {
            DownloadHelper.showConfirm(StringUtils.getString(R.string.permission_description_storage), () -> {
                boolean isFirst = SPUtils.getInstance().getBoolean(KEY_STORAGE_FIRST, true);
                if (isFirst || ActivityCompat.shouldShowRequestPermissionRationale(CloudGameActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    SPUtils.getInstance().put(KEY_STORAGE_FIRST, false);
                    ActivityCompat.requestPermissions(CloudGameActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_TO_SELECT_PIC);
                } else {
                    PermissionUtils.launchAppDetailsSettings();
                }

            }, null);
        }
    }

    /**
     * Wraps the text in a chooser so the player picks the app that receives it.
     */
    public void startShare(String text) {
        StatisticsReporter.report(2114, text);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        String shareTitle = StringUtils.getString(R.string.title_dialog_share);
        shareIntent = Intent.createChooser(shareIntent, shareTitle);
        startActivity(shareIntent);
    }

    /**
     * Clipboard data from the game arrives as a JSON array of items, and only the first item is
     * copied locally. Plain text and HTML use the data as both label and content, and a uri-list
     * item becomes a Uri clip. Other types are dropped without a toast.
     */
    public void onClipboard(String message) {
        List<ClipBoardItemData> clipBoardDataList = JSON.parseArray(message, ClipBoardItemData.class);
        if (clipBoardDataList == null || clipBoardDataList.isEmpty()) {
            return;
        }

        ClipBoardItemData clipBoardItemData = clipBoardDataList.get(0);

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(clipBoardItemData.itemType)) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(clipBoardItemData.itemData, clipBoardItemData.itemData));
            ToastUtils.showShort(StringUtils.getString(R.string.copy_success));
        } else if (ClipDescription.MIMETYPE_TEXT_HTML.equals(clipBoardItemData.itemType)) {
            clipboardManager.setPrimaryClip(ClipData.newHtmlText("", clipBoardItemData.itemData, clipBoardItemData.itemData));
            ToastUtils.showShort(StringUtils.getString(R.string.copy_success));
        } else if (ClipDescription.MIMETYPE_TEXT_URILIST.equals(clipBoardItemData.itemType)) {
            clipboardManager.setPrimaryClip(ClipData.newUri(getContentResolver(), "", Uri.parse(clipBoardItemData.itemData)));
            ToastUtils.showShort(StringUtils.getString(R.string.copy_success));
        }
    }

    /**
     * Handles audio and camera requests from the game; any other permission string is ignored. A
     * granted audio permission starts recording at once. Camera outcomes, including a declined
     * dialog, go back through handlePermissionResult.
     */
    public void startPermissionRequest(String message) {
        if (message.equals(Manifest.permission.RECORD_AUDIO)) {
            StatisticsReporter.report(2115);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                LogUtils.dTag(TAG, "--onRequestPermissionsResult onGranted--" + Manifest.permission.RECORD_AUDIO);
                DownloadHelper.dismissProgress();
                StatisticsReporter.report(2116, "0");
                if(videoView != null){
                    videoView.startRecord();
                }
            } else {
                DownloadHelper.showConfirm(StringUtils.getString(R.string.permission_description_audio), () -> {
                    boolean isFirst = SPUtils.getInstance().getBoolean(KEY_AUDIO_FIRST, true);
                    if (isFirst || ActivityCompat.shouldShowRequestPermissionRationale(CloudGameActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        SPUtils.getInstance().put(KEY_AUDIO_FIRST, false);
                        ActivityCompat.requestPermissions(CloudGameActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
                    } else {
                        PermissionUtils.launchAppDetailsSettings();
                    }

                },null);
            }
        } else if (message.equals(Manifest.permission.CAMERA)) {
            StatisticsReporter.report(2125);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                StatisticsReporter.report(2126, "0");
                if (videoView != null) {
                    videoView.handlePermissionResult(Manifest.permission.CAMERA, true);
                }
            } else {
                DownloadHelper.showConfirm(StringUtils.getString(R.string.permission_description_camera), () -> {
                    boolean isFirst = SPUtils.getInstance().getBoolean(KEY_CAMERA_FIRST, true);
                    if (isFirst || ActivityCompat.shouldShowRequestPermissionRationale(CloudGameActivity.this, Manifest.permission.CAMERA)) {
                        SPUtils.getInstance().put(KEY_CAMERA_FIRST, false);
                        ActivityCompat.requestPermissions(CloudGameActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        PermissionUtils.launchAppDetailsSettings();
                    }

                }, () -> {
                    if (videoView != null) {
                        videoView.handlePermissionResult(Manifest.permission.CAMERA, false);
                    }
                });
            }
        }
    }

    /**
     * An empty grant array means the request was cancelled, and nothing happens. For the
     * two-permission storage requests only the first result, for WRITE, decides the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        int grantResult = grantResults[0];
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.dTag(TAG, "--onRequestPermissionsResult onGranted--" + permissions[0]);
                    DownloadHelper.dismissProgress();
                    StatisticsReporter.report(2116, "0");
                    if(videoView != null){
                        videoView.startRecord();
                    }
                } else {
                    LogUtils.dTag(TAG, "--onRequestPermissionsResult onDenied permissionsDenied--" + permissions[0]);
                    StatisticsReporter.report(2116, "1");
                }
                break;
            case PERMISSIONS_REQUEST_CAMERA:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.dTag(TAG, "--onRequestPermissionsResult onGranted--" + permissions[0]);
                    StatisticsReporter.report(2126, "0");
                    if (videoView != null) {
                        videoView.handlePermissionResult(Manifest.permission.CAMERA, true);
                    }
                } else {
                    LogUtils.dTag(TAG, "--onRequestPermissionsResult onDenied permissionsDenied--" + permissions[0]);
                    StatisticsReporter.report(2126, "1");
                    if (videoView != null) {
                        videoView.handlePermissionResult(Manifest.permission.CAMERA, false);
                    }
                }
                break;
            // Whatever the outcome, the progress dialog closes and login state is cleared.
            case PERMISSIONS_REQUEST_GET_ACCOUNT_PWD:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.dTag(TAG, "--onRequestPermissionsResult onGranted--" + permissions[0]);
                } else {
                    LogUtils.dTag(TAG, "--onRequestPermissionsResult onDenied permissionsDenied--" + permissions[0]);
                }

                DownloadHelper.dismissProgress();

                clearLoginState();

                break;
            // Resumes the screen capture that saveScreenCap parked in pendingFileName.
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    StatisticsReporter.report(2105, "1");
                    CloudFile file = new CloudFile();
                    file.setName(pendingFileName);
                    StatisticsReporter.report(2106);
                    videoView.download(file, screenCapSaved);
                } else {
                    StatisticsReporter.report(2105, "0");
                }
                break;
            // Opens the photo picker that uploadPic could not open before permission was granted.
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_TO_SELECT_PIC:
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    StatisticsReporter.report(2105, "1");
                    DownloadHelper.showPhotoPicker(() -> {
                        Intent photoPickerIntent = new Intent();
                        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        photoPickerIntent.setAction(Intent.ACTION_PICK);
                        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        StatisticsReporter.report(2107);
                        startActivityForResult(photoPickerIntent, REQUEST_PIC_FROM_ALBUM);
                    });
                } else {
                    StatisticsReporter.report(2105, "0");
                }
                break;
        }
    }

    /**
     * Retrying shows the loading text before the presenter reconnects, so the player sees progress
     * at once.
     */
    @Override
    public void onReconnectNeeded() {
        hideLoading();
        hidePop();
        DownloadHelper.showRetry(() -> {
            showLoadingMessage(GameConfig.getInstance().getLoadingText());
            presenter.retryConnect();
        });
    }

    @Override
    public void onServerError() {
        hideLoading();
        hidePop();
        DownloadHelper.showRestartConfirm(() -> presenter.restart());
    }

    @Override
    public void onUpdateRequired(String updateUrl) {
        hideLoading();
        hidePop();
        DownloadHelper.showUpdate(updateUrl);
    }

    /**
     * Unlike most handlers, this leaves the panel and loading state as they are and only offers a
     * reload.
     */
    @Override
    public void onInitFailed(String msg) {
        DownloadHelper.showServerError(msg, () -> presenter.retryLoad());
    }

    /**
     * No prompt appears in picture-in-picture or in hook mode. Confirming pauses the session,
     * releases the stream and closes every dialog.
     */
    @Override
    public void onPlaybackReset() {
        if (!isInPip() && !isHooking) {
            DownloadHelper.showQuitConfirm(() -> {
                presenter.pause();
                presenter.releaseVideo(videoView);
                DownloadHelper.dismissAll();
            });
        }
    }

    /**
     * The rate is divided by 1024 for KB/s, or by 1024 twice for MB/s from 10240 upward, with at
     * most two decimals. For example, 5120 gives "5 KB/s", 10240 gives "0.01 MB/s" and 2097152
     * gives "2 MB/s".
     */
    @Override
    public void onBitRateChanged(int bitrate) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        String value;
        if (bitrate >= 1024 * 10) {
            value = decimalFormat.format(bitrate / (1024.0 * 1024.0)) + " MB/s";
        } else {
            value = decimalFormat.format(bitrate / 1024.0) + " KB/s";
        }
        rtvBitrate.setText(StringUtils.getString(R.string.bitrate, value));
    }

    /**
     * Scene 1 of the waiting queue downloads at full speed.
     */
    @Override
    public void onWaitingQueue() {
        hideCoverImage();
        hidePop();
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
        DownloadHelper.dismissPrompt();
        setWaitQueueDownloadSetting(true, 1);
    }

    /**
     * In picture-in-picture only scene 1 is recorded. Otherwise the delay prompt shows and the
     * scene 2 download runs at full speed.
     */
    @Override
    public void onPlayDelayed() {
        hideCoverImage();
        hidePop();
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
        if (isInPip()) {
            postponedScene = 1;
        } else {
            DownloadHelper.dismissNetPrompt();
            setWaitQueueDownloadSetting(true, 2);
        }
    }

    /**
     * In picture-in-picture only scene 2 is recorded. The play prompt appears only when the stream
     * is not already playing and no verify-fail dialog is open. Starting play also deselects the
     * float switch when the multi-open float preference is on.
     */
    @Override
    public void onGameReadyToPlay() {
        hidePop();
        if (isInPip()) {
            postponedScene = 2;
        } else {
            if (!presenter.isPlaying() && !verifyFailShown) {
                DownloadHelper.showPlayPrompt(() -> {
                    showLoadingMessage(GameConfig.getInstance().getLoadingText());
                    videoView.startPlay();
                    boolean conifg = SPUtils.getInstance().getBoolean("sp_multi_open_game_float_switch", false);
                    if (conifg) {
                        floatSwitch.setSelected(false);
                    }
                });
            }
        }
    }


    /**
     * Computes the clock time at which hook mode ends. For example, at 14:10 with time 1 800 000
     * ms the notice shows 14:40. The stream is released and the video view is fully torn down, and
     * the notice stays until the slide view is unlocked.
     */
    @Override
    public void onHookStarted(long time) {
        DownloadHelper.showHookEndNotice();
        hidePop();
        stopDownload();
        String message = TimeUtils.millis2String(System.currentTimeMillis() + time, "HH:mm");

        DownloadHelper.dismissHookNotice();
        presenter.releaseVideo(videoView);
        videoView.onPause();
        videoView.onStop();
        videoView.onDestroy();
        isHooking = true;
        showHookingNotice(true, message);
    }

    /**
     * Orientation "1" locks landscape, "2" locks portrait, and any other non-empty value follows
     * the sensor; an empty value leaves orientation unchanged. The WebView replaces the stream
     * view, and the cover becomes its back button.
     */
    @Override
    public void loadWebGame() {
        String orientation = GameConfig.getInstance().getOrientation();
        if (!TextUtils.isEmpty(orientation)) {
            if (TextUtils.equals(orientation, "1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (TextUtils.equals(orientation, "2")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
        webView.setVisibility(View.VISIBLE);
        vWebCover.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        initWebView(webView);
        String url = GameConfig.getInstance().getGameUrl();
        webView.loadUrl(url);
        // A web game has no stream frames, so first-frame handling runs right after loadUrl.
        onFirstFrameShown();
    }

    /**
     * Applied to the main WebView and to every child window created in onCreateWindow.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                LogUtils.d("--WebViewActivity url == " + url);
                try {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        // Non-web schemes (payment apps etc.) are handed to the system
                        StatisticsReporter.report(1110, url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    StatisticsReporter.report(1111, url);
                    if (url.startsWith("alipay")) {
                        ToastUtils.showShort("\u672a\u5b89\u88c5\u652f\u4ed8\u5b9d");
                    } else if (url.startsWith("weixin")) {
                        ToastUtils.showShort("\u672a\u5b89\u88c5\u5fae\u4fe1");
                    }
                    return true;
                }

                // Urls containing the listed payment host are loaded with the game url as Referer.
                // Every other web url loads in the same view rather than in a browser.
                if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>(1);
                    extraHeaders.put("Referer", GameConfig.getInstance().getGameUrl());
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView paramAnonymousWebView, String paramAnonymousString) {
                super.onPageFinished(paramAnonymousWebView, paramAnonymousString);
                // The loading overlay and background cover stay up until the first page finishes.
                hideLoading();
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShort(message);
                }
                result.cancel();
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String data = result.getExtra();
                    view.loadUrl(data);
                } else {
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    initWebView(newWebView);
                    view.addView(newWebView);
                }
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (CloudGameActivity.this.webView != null) {
                    CloudGameActivity.this.webView.removeView(window);
                }
                window.destroy();
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Web downloads leave the app through the system browser intent.
                openExternalUrl(url);
            }
        });
    }

    /**
     * Hides the float panel and its entry and shows the background cover.
     */
    public final void hidePop() {
        // Hiding the panel also cancels the download prompt loop. The floating entries hide even
        // while finishing, and the background cover reloads the presenter's cover image.
        stopDownload();
        if (!isFinishing()) {
            InfoNewPopUtils.getInstance().dismiss();
            if (floatView.getVisibility() == View.VISIBLE) {
                floatView.setVisibility(View.GONE);
            }
        }
        floatBall.setVisibility(View.INVISIBLE);
        floatSwitch.setVisibility(View.INVISIBLE);
        if (ivBg != null) {
            ivBg.setVisibility(View.VISIBLE);
            Glide.with(this).load(presenter.getCoverImage()).into(ivBg);
        }
    }

    /**
     * The notice view is looked up on each call. The end time is filled into the hook_notice
     * string only when the notice is shown.
     */
    public final void showHookingNotice(boolean show, String endTime) {
        View rl = findViewById(R.id.rl_hook_notice);
        if (show) {
            rl.setVisibility(View.VISIBLE);
            TextView rtvNotice = findViewById(R.id.rtv_hook_notice);
            String notice = StringUtils.getString(R.string.hook_notice, endTime);
            rtvNotice.setText(notice);
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * Scene 5 downloads at full speed. Every other scene, such as scene 0 from auto-download or
     * the prompt button, runs speed-limited.
     */
    public void startDownloadTask(int scene) {
        if (scene == 5) {
            setWaitQueueDownloadSetting(true, scene);
        } else {
            setWaitQueueDownloadSetting(false, scene);
        }
    }

    /**
     * @param isFreeSpeed  whether the download runs without a speed limit
     * @param currentScene scene that started the download
     */
    public void setWaitQueueDownloadSetting(boolean isFreeSpeed, int currentScene) {
        // Nothing happens until the service connection has delivered downloadService.
        if (downloadService != null) {
            downloadService.beginDownload(isFreeSpeed);
            downloadService.setScene(currentScene);
        }
    }

    /**
     * Releases the stream, shows the busy dialog, and lets the scene 3 download run at full speed
     * in the meantime.
     */
    public void serverBusy() {
        hideCoverImage();
        hidePop();
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
        presenter.releaseVideo(videoView);
        DownloadHelper.showServerBusy();
        setWaitQueueDownloadSetting(true, 3);
    }

    /**
     * Runs when the stream, or a web game, first becomes visible. The hook check runs before the
     * panels refresh, and this uid's cloud id is recorded for multi-open. A uid passed in the
     * intent leaves UidStore. Auto-download and a clipboard sync, 500 ms later, are scheduled
     * last.
     */
    @Override
    public void onFirstFrameShown() {
        LogUtils.dTag(TAG, "--onShowGameFirstFrame");
        hideBackground();
        if (!presenter.isPlaying()) {
            DownloadHelper.dismissProgress();
        }

        updateHookingState();

        refreshPanelVisibility();
        MultiOpenManager.getInstance().record(GameConfig.getInstance().getCurrentUid(), HmcpManager.getInstance().getCloudId());
        if (getIntent() != null && getIntent().hasExtra("uid")) {
            UidStore.getInstance().remove(GameConfig.getInstance().getCurrentUid());
        }
        startTime = System.currentTimeMillis();
        refreshFloatVisibility();

        if (checkAutoDownload()) {
            startDelayedDownload();
        }
        handler.postDelayed(clipboardRunnable, 500L);
    }

    /**
     * Returns whether the background download may start right away; in download model "2"
     * the user may have to confirm first.
     */
    public final boolean checkAutoDownload() {
        // Model "2" with confirmation required and not yet given shows the confirm dialog and
        // returns false; once confirmed, the saved flag lets later calls return true. Any other
        // model calls startDownloadIfNeeded and still returns true, so the caller also starts the
        // delayed download. A finished or installed game returns false.
        boolean autoStart = true;
        if (!MicroApp.getInstance().isSupportDownload()) {
            return false;
        }
        if (!MicroApp.getInstance().isDownloadComplete() && !MicroApp.getInstance().isInstalled()) {
            if (GameConfig.getInstance().isDownloadEnabled() && TextUtils.equals(GameConfig.getInstance().getDownloadModel(), "2")) {
                if (GameConfig.getInstance().isDownloadConfirmRequired() && !SPUtils.getInstance().getBoolean("sp_is_model2_confirm_download")) {
                    autoStart = false;
                    DownloadHelper.showDownloadConfirm(() -> {
                        StatisticsReporter.report(1060);
                        SPUtils.getInstance().put("sp_is_model2_confirm_download", true);
                        startDelayedDownload();
                    });
                }
            } else {
                startDownloadIfNeeded();
            }
            return autoStart;
        }
        return false;
    }

    public final void startDelayedDownload() {
        // The configured delay is in seconds: 3 waits 3000 ms. The task is posted on the video
        // view.
        videoView.postDelayed(() -> startDownloadTask(0), GameConfig.getInstance().getDownloadDelay() * 1000L);
    }

    /**
     * The cloud id is passed to the presenter only when both it and a hooking cid are set.
     */
    public final void updateHookingState() {
        String cloudId = HmcpManager.getInstance().getCloudId();
        String hookingCid = GameConfig.getInstance().getHookingCid();
        StatisticsReporter.report(2133, cloudId, hookingCid);
        if (!TextUtils.isEmpty(hookingCid) && !TextUtils.isEmpty(cloudId)) {
            presenter.setCurrentCid(cloudId);
        }
    }

    /**
     * The switch shows only when both stored switches are on and more than one game is open; its
     * selection is kept as it was. Otherwise the switch and ball both hide.
     */
    public final void refreshFloatVisibility() {
        boolean switchState = SPUtils.getInstance().getBoolean("sp_multi_open_switch", false);
        boolean configState = SPUtils.getInstance().getBoolean("sp_multi_open_game_float_switch", false);
        if (switchState
                && configState
                && MultiOpenManager.getInstance().getUidList().size() > 1) {
            floatSwitch.setVisibility(View.VISIBLE);
            if (!floatSwitch.isSelected()) {
                floatSwitch.setSelected(false);
            } else {
                floatSwitch.setSelected(true);
            }
        } else {
            floatSwitch.setVisibility(View.INVISIBLE);
            floatBall.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The cloud id is recorded again and hook and download state are checked again. A picture
     * picked while disconnected is uploaded once, under the activity lock, behind a loading
     * dialog. Panel refreshes are skipped in picture-in-picture.
     */
    @Override
    public void onConnectionRestored() {
        updateHookingState();
        MultiOpenManager.getInstance().record(GameConfig.getInstance().getCurrentUid(), HmcpManager.getInstance().getCloudId());
        startDownloadIfNeeded();
        synchronized (this) {
            if (pendingFile != null) {
                LogUtils.dTag("CloudOperation", "\u5f00\u59cb\u4e0a\u4f20\u56fe\u7247.....");
                StatisticsReporter.report(2109);
                videoView.upload(pendingFile);
                DownloadHelper.showLoading(StringUtils.getString(R.string.load_pic));
                pendingFile = null;
            }
        }
        if (isInPip()) {
            return;
        }

        if (!presenter.isPlaying()) {
            DownloadHelper.dismissProgress();
        }
        refreshPanelVisibility();
        refreshFloatVisibility();
    }

    /**
     * The float entry and download entry show when any feature is enabled: network, quality, a
     * picture-in-picture mode the device can enter, hook, multi-open, local download or promotion.
     * The cid label then shows unless the config hides it. With no feature enabled it always
     * shows.
     */
    public final void refreshPanelVisibility(){
        GameConfig gameConfig = GameConfig.getInstance();
        boolean showNetwork = gameConfig.isShowNetwork();
        boolean showQuality = gameConfig.isShowQuality();

        boolean showPip = gameConfig.isShowPip() && IntentUtils.canEnterPip(CloudGameActivity.this);
        boolean showHook = gameConfig.isShowHook();
        boolean showMultiOpen = gameConfig.isShowMultiOpen();
        boolean isLocalDownload = MicroApp.getInstance().isSupportDownload();
        boolean showDownLoad = false;
        boolean showPromote = GameConfig.getInstance().hasPromote();
        if (showNetwork || showQuality || showPip || showHook || isLocalDownload|| showMultiOpen || showPromote) {
            showDownLoad = true;
        }
        if(showDownLoad){
            floatView.setVisibility(View.VISIBLE);
            showDownloadEntry();
            if (!GameConfig.getInstance().isCidHidden()) {
                showCidLabel();
            }
        } else{
            showCidLabel();
        }
    }

    /**
     * Acts only for download model "1" while the prompt is due and the game is neither downloaded
     * nor installed. It replaces any pending prompt with one after the retry interval. rubInit
     * then shows the prompt and reschedules itself, so the prompt repeats until stopDownload
     * removes it.
     */
    public final void startDownloadIfNeeded(){
        if (!MicroApp.getInstance().isSupportDownload()) {
            return;
        }

        GameConfig config = GameConfig.getInstance();
        if (config.isDownloadDisabled()) {
            return;
        }
        if (config.isDownloadEnabled() && TextUtils.equals(config.getDownloadModel(), "1")) {
            if (DownloadPromptState.getInstance().shouldShow()) {
                if (!MicroApp.getInstance().isDownloadComplete() &&
                        !MicroApp.getInstance().isInstalled()) {
                    stopDownload();
                    handler.postDelayed(rubInit, GameConfig.getInstance().getRetryIntervalMillis());
                }
            }
        }
    }

    /**
     * Cancels only the pending prompt runnable; a download already running is left alone.
     */
    public final void stopDownload(){
        handler.removeCallbacks(rubInit);
    }

    /**
     * noSpace is set even in picture-in-picture. Otherwise the prompt loop is cancelled, the
     * configured background promotion shows for 5 s unless closed, the download entry hides, and
     * the download stops.
     */
    public void showNoDiskSpaceDialog() {
        noSpace = true;
        if (isInPip()) {
            return;
        }
        handler.removeCallbacks(rubInit);
        PromotionMaterial material = GameConfig.getInstance().getPromotion();
        if (GameConfig.getInstance().isBackgroundEnabled() && material != null && !TextUtils.isEmpty(material.getBackgroundUrl())) {
            isPromoteClosed = false;
            Glide.with(this).load(material.getBackgroundUrl()).into(ivPromote);
            flPromoteLogo.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hidePromoteLogo);
            handler.postDelayed(hidePromoteLogo, 5000);
        }
        fl_verify.setVisibility(View.GONE);
        DownloadControl.stop(downloadService, 1);
        ToastUtils.showLong(StringUtils.getString(R.string.no_enough_space_please));
    }
    /**
     * Does nothing while finishing. Otherwise the panel hides, which also cancels the prompt loop,
     * before the overlay shows the message.
     */
    @Override
    public void showLoadingMessage(String message) {
        if(!isFinishing()){
            hidePop();
            if (loadingHelper != null) {
                loadingHelper.show(message);
            }
        }
    }

    @Override
    public void hideLoading() {
        if (loadingHelper != null) {
            loadingHelper.hide();
        }
        // Also removes the background cover so the stream shows through.
        hideBackground();
    }

    public final void hideBackground() {
        if (ivBg != null) {
            ivBg.setVisibility(View.GONE);
        }
    }

    /**
     * Consumes the launch intent, drops the stored account name, closes progress and resets the
     * presenter; the presenter is checked for null first.
     */
    public final void clearLoginState(){
        Intent intent = getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null && !extras.isEmpty()){
                LaunchHelper.consume(getIntent());
            }
        }
        if (GameConfig.getInstance().getAccountInfo() != null) {
            GameConfig.getInstance().getAccountInfo().setAccount(null);
        }
        DownloadHelper.dismissProgress();

        LaunchHelper.consume(getIntent());
        if (presenter != null) {
            presenter.reset(CloudGameActivity.this);
        }
    }

    /**
     * Fades the cover out over 300 ms and removes it when the fade ends. A missing or already gone
     * cover returns early. If the presenter is not loading yet, the loading message takes over,
     * which also hides the panel.
     */
    public final void hideCoverImage() {
        if (flCover == null || flCover.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator alpha = ObjectAnimator.ofFloat(flCover, "alpha", 1.0f, 0f);
        alpha.setDuration(300);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flCover.setVisibility(View.GONE);
            }
        });
        alpha.start();
        if (presenter != null && !presenter.isLoading()) {
            showLoadingMessage(GameConfig.getInstance().getLoadingText());
        }
    }

    /**
     * Pauses and releases the stream, then falls back to the queue-retry path.
     */
    public void receiveNetStatePool() {
        LogUtils.dTag(TAG, "--receiveNetStatePool");
        presenter.pause();
        presenter.releaseVideo(videoView);
        StatisticsReporter.report(2005);
        onQueueRetry();
    }

    /**
     * The raw speed is formatted by IntentUtils and shown through the presenter.
     */
    public void receiveDownloadSpeed(long speed) {
        String value = IntentUtils.formatSpeed(speed);
        presenter.showSpeed(value);
    }

    /**
     * The guard skips calls while applyState is 1. The apply runs on a new thread, and success
     * sets 2 in both this field and MicroApp and logs an event.
     */
    public void applyPatch() {
        // 1 = applying, 2 = applied
        if (applyState == 1) {
            return;
        }
        applyState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = IntentUtils.resolvePath(GameConfig.getInstance().getPatchPath());

                LogUtils.d("--HmMicroHotfix tinker loadPatch path == " + path);
                applyState = 1;
                MicroApp.getInstance().setApplyState(applyState);
                StatisticsReporter.report(1063);
                PatchManager.getInstance().applyPatch(MicroApp.getInstance(), path, new PatchApplyListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onPatchApplied(boolean success, String msg) {
                        LogUtils.d("HmMicroHotfix tinker -onPatchApplyListener == ", success + " , msg == " + msg);
                        if (success) {
                            StatisticsReporter.report(1064);
                            applyState = 2;
                            MicroApp.getInstance().setApplyState(applyState);
                            EventReporter.report("apply_patch_success");
                        } else {
                            StatisticsReporter.report(1065, msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Updates the stats row and throttles background downloads. In picture-in-picture the row
     * hides and nothing else runs, throttling included.
     */
    public void receiveCloudGameLatency(long delay) {
        if (isInPip()) {
            llStats.setVisibility(View.GONE);
            return;
        }

        // Config indexes as used below: 0 delay, 1 packet loss, 2 bitrate, 3 frame rate.
        final boolean[] config = GameConfig.getInstance().getStatVisibility();
        int colorGreen = ColorUtils.getColor(R.color.C_29E5E7);
        int colorRed = ColorUtils.getColor(R.color.C_F45454);

        String maxDelay = StringUtils.getString(R.string.delay, "9999");
        String currentDelay = StringUtils.getString(R.string.delay, delay);
        int delayColor = colorGreen;
        // A delay of 80 or more turns red, while 79 stays green. The "9999" template only sets the
        // fixed text width.
        if (delay >= 80) {
            delayColor = colorRed;
        }
        setStatText(rtvDelay, maxDelay, currentDelay, delayColor, config[0]);

        VideoDelayInfo videoDelayInfo = StatsHelper.getDelayInfo(videoView);
        if (videoDelayInfo != null) {
            long videoFps = videoDelayInfo.getVideoFps();
            int maxFps = -1;
            // A configured maximum caps the shown frame rate: a max of "60" with 72 measured shows
            // 60. An unparsable maximum leaves -1, which applies no cap.
            if (GameConfig.getInstance().isMaxFpsLimited()) {
                try {
                    maxFps = Integer.parseInt(GameConfig.getInstance().getMaxFps());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (maxFps != -1 && videoFps >= maxFps) {
                videoFps = maxFps;
            }

            setStatText(rtvDisplay, StringUtils.getString(R.string.display, "000"), StringUtils.getString(R.string.display, videoFps), colorGreen, config[3]);

            long bitrate = videoDelayInfo.getBitRate();
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            String value;
            if (bitrate >= 1024 * 10) {
                value = decimalFormat.format(bitrate / (1024.0 * 1024.0)) + " MB/s";
            } else {
                value = decimalFormat.format(bitrate / 1024.0) + " KB/s";
            }
            String defText = StringUtils.getString(R.string.bitrate, "00.00MB/s");
            String text = StringUtils.getString(R.string.bitrate, value);
            setStatText(rtvBitrate, defText, text, colorGreen, config[2]);

            String packetsLostRateString = videoDelayInfo.getPacketsLostRate();
            // A loss of 0 shows "0%". Any other value prints the float, so 1.5 gives "1.5%".
            // Values of 2 or more turn red.
            float packetsLostRate = Float.parseFloat(packetsLostRateString);
            String packetsLostPercent;
            if (packetsLostRate == 0) {
                packetsLostPercent = "0%";
            } else {
                packetsLostPercent = packetsLostRate + "%";
            }
            int packetsLostRateColor = colorGreen;
            if (packetsLostRate >= 2) {
                packetsLostRateColor = colorRed;
            }
            setStatText(rtvPacket, StringUtils.getString(R.string.packet, "00.00%"), StringUtils.getString(R.string.packet, packetsLostPercent), packetsLostRateColor, config[1]);

            // A stored -1 means the player never toggled the row, so the config default decides;
            // otherwise a stored 1 shows it. Either way network display must also be enabled in
            // the config.
            int showResponse = SPUtils.getInstance().getInt("sp_int_is_show_net_work", -1);
            boolean visible = GameConfig.getInstance().isShowNetwork();
            if (showResponse == -1) {
                visible = visible & GameConfig.getInstance().isNetworkDefault();
            } else {
                visible = visible & showResponse == 1;
            }
            llStats.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (!MicroApp.getInstance().isDownloadComplete()) {
            presenter.reportLatency(delay);
        }

        // Throttle background downloads by the game latency while in the foreground
        if (isForeground) {
            // In the foreground, downloads run unlimited once the game has started. Before that
            // the speed follows the delay, except that the first report after returning from the
            // background resets it to the initial speed. In the background all limits are lifted.
            if (null != downloadService) {
                if (presenter.isStarted()) {
                    downloadService.disableSpeedLimit();
                    if (promoteService != null) {
                        promoteService.resetSpeed();
                    }
                } else {
                    if ("2".equals(networkState)) {
                        downloadService.setInitSpeed();
                    } else {
                        downloadService.adjustSpeed(delay);
                    }

                    if (promoteService != null) {
                        promoteService.adjustSpeed(delay);
                    }
                }
                networkState = "1";
            }

        } else {
            networkState = "2";
            if (null != downloadService) {
                downloadService.disableSpeedLimit();
            }
            if (promoteService != null) {
                promoteService.resetSpeed();
            }
        }
    }

    /**
     * The width is fixed once per view, from the widest template text, and the tag marks it as
     * done, so changing digits do not shift the row.
     */
    public final void setStatText(TextView view, String defText, String text, int textColor, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
            Object tag = view.getTag();
            if (tag == null) {
                // Fix the width to the widest possible text so the value does not jitter
                TextPaint paint = view.getPaint();
                float w = Layout.getDesiredWidth(defText, paint);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = (int) w;
                view.setLayoutParams(layoutParams);
                view.setTag(true);
            }
            view.setTextColor(textColor);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * The video view resumes before the activity does. The download entry hides if the game was
     * installed in the meantime, and the ball collapses. With a live cloud id the clipboard is
     * checked after 2 s.
     */
    @Override
    public void onResume() {
        if (videoView != null) {
            videoView.onResume();
        }
        super.onResume();
        if (!isInPip()) {
            if (fl_verify.getVisibility() == View.VISIBLE && MicroApp.getInstance().isInstalled()) {
                fl_verify.setVisibility(View.GONE);
            }
        }
        floatBall.setVisibility(View.INVISIBLE);
        floatSwitch.setSelected(false);
        if (!TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
            handler.postDelayed(clipboardRunnable, 2_000L);
        }
    }


    /**
     * isForeground, read by the latency throttling, becomes true here and false in onStop.
     */
    @Override
    public void onStart() {
        LogUtils.dTag(TAG, "--activity onStart");
        if (videoView != null) {
            videoView.onStart();
        }
        super.onStart();
        isForeground = true;
        StatisticsReporter.report(3001);
    }

    @Override
    public void onStop() {
        LogUtils.dTag(TAG, "--activity onStop");
        if (videoView != null) {
            videoView.onStop();
        }
        super.onStop();
        isForeground = false;
        StatisticsReporter.report(3002);
    }

    /**
     * The presenter pauses on every pause, including entering picture-in-picture.
     */
    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "--activity onPause");
        if (videoView != null) {
            videoView.onPause();
        }
        super.onPause();
        presenter.pause();
    }

    /**
     * Runs on return from another screen, such as the settings page. The GPS guard is cleared, and
     * the current camera grant is passed to the stream.
     */
    @Override
    public void onRestart() {
        LogUtils.dTag(TAG, "--activity onRestart");
        if (videoView != null) {
            videoView.onRestart(-1);
        }
        super.onRestart();
        isRequestingGps = false;
        if(videoView != null){
            videoView.handlePermissionResult(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * In float mode back returns to the game. Back mode "2" walks the web history before asking to
     * exit.
     */
    @Override
    public void onBackPressed() {
        if (isEnterFloat) {

            if (videoView != null) {
                videoView.backToGame();
            }
            if (vWebCover != null) {
                vWebCover.setVisibility(View.GONE);
            }
            isEnterFloat = false;

        } else {
            boolean backMode = TextUtils.equals(GameConfig.getInstance().getBackMode(), "2");
            if (backMode && webView.canGoBack()) {
                webView.goBack();
            } else {
                confirmExit();
            }
        }
    }

    /**
     * Acts only when confirmed. It unregisters events, marks the session logged out, pauses the
     * downloader, cleans cached promotion files, clears uid stores and quality choices, turns off
     * both multi-open switches, lifts speed limits and finishes.
     */
    public final void confirmExit() {
        DownloadHelper.showExitConfirm(noSpace, () -> {
            EventReporter.unregister(this);
            SessionManager.getInstance().setLoggedIn(false);

            if (downloadService != null) {
                downloadService.pauseDownloader();
            }
            if (PromotionManager.getInstance().hasCachedGame()) {
                DownloadCleaner.getInstance().cleanup(promoteService);
            }
            UidStore.getInstance().clear();
            InfoNewPopUtils.getInstance().clearQualitySelections();
            SPUtils.getInstance().put("sp_multi_open_switch", false);
            SPUtils.getInstance().put("sp_multi_open_game_float_switch", false);
            stopServices();

            finish();
        });
    }

    /**
     * The video view is stopped and released as soon as finishing starts; onDestroy releases it
     * again.
     */
    @Override
    public void finish() {
        super.finish();
        if (videoView != null) {
            videoView.onPause();
            videoView.onStop();
            videoView.release();
            videoView.onDestroy();
        }
    }

    /**
     * Clears the cid and releases the video view, services, loading helper, handler work and
     * clipboard listener. The promote service is also stopped. The download service is only
     * unbound, and since it was also started it keeps running.
     */
    @Override
    public void onDestroy() {
        LogUtils.dTag(TAG, "--activity onDestroy");
        MicroApp.getInstance().setCid("");
        if (videoView != null) {
            videoView.release();
            videoView.onDestroy();
        }
        super.onDestroy();
        EventReporter.unregister(this);
        StatsHelper.getInstance().release();
        DownloadHelper.dismissProgress();

        if (downloadService != null) {
            unbindService(connection);
        }

        if (promoteService != null) {
            unbindService(promoteConnection);
            promoteService.stopSelf();
            promoteService = null;
        }

        if (loadingHelper != null) {
            loadingHelper.release();
        }

        if (handler != null) {
            stopDownload();
            handler.removeCallbacksAndMessages(null);
        }

        if (cm != null) {
            cm.removePrimaryClipChangedListener(this);
        }
    }

    /**
     * Shows the download entry when downloads are supported and the game is not installed. A
     * supported but installed game leaves it unchanged.
     */
    public final void showDownloadEntry() {
        if (MicroApp.getInstance().isSupportDownload()) {
            if (!MicroApp.getInstance().isInstalled()) {
                fl_verify.setVisibility(View.VISIBLE);
            }
        } else {
            fl_verify.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cloud instance id label.
     */
    public final void showCidLabel() {
        // An empty cid leaves the label as it was.
        String cid = MicroApp.getInstance().getCid();
        if (!TextUtils.isEmpty(cid)) {
            ll_cid.setVisibility(View.VISIBLE);
            rtv_cid.setText(StringUtils.getString(R.string.cloud_cid, cid));
        }
    }

    /**
     * Does nothing in picture-in-picture. A forced install runs at once and then offers play if
     * the game has started. Otherwise a patch update installs at once, and a full package waits on
     * a dialog while installPrompting stays true.
     */
    public final void handleDownloadSuccess() {
        if (isInPip()) {
            return;
        }
        if (GameConfig.getInstance().shouldInstall()) {
            StatisticsReporter.report(1045);
            applyInstall();
            if (presenter.isStarted()) {
                onGameReadyToPlay();
            }
            return;
        }
        StatisticsReporter.report(1018);
        presenter.setInstallPrompting(true);
        if (GameConfig.getInstance().isPatchUpdate()) {
            presenter.setInstallPrompting(false);
            applyInstall();
            StatisticsReporter.report(1020);
        } else {
            DownloadHelper.showInstallConfirm(() -> {
                presenter.setInstallPrompting(false);
                applyInstall();
                StatisticsReporter.report(1020);
            }, () -> {
                presenter.setInstallPrompting(false);
                StatisticsReporter.report(1019);
            });
        }
    }

    /**
     * Both branches read the same configured path: a patch update applies it as a hotfix, and
     * anything else installs it as a package.
     */
    public final void applyInstall() {
        if (GameConfig.getInstance().isPatchUpdate()) {
            applyPatch();
        } else {
            IntentUtils.install(MicroApp.getInstance(), IntentUtils.resolvePath(GameConfig.getInstance().getPatchPath()));
        }
    }

    /**
     * Sends refreshTimer to the game, and after each reply, success or not, schedules itself 25 s
     * later. It stops when the cloud id is empty or when cancelPayTimeout removes it.
     */
    public final Runnable refreshTimerTask = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
                handler.removeCallbacks(this);
                return;
            }
            videoView.sendMessage("refreshTimer", MessageType.PAY_TYPE, new OnSendMessageListener() {
                @Override
                public void result(boolean status, String message) {
                    StatisticsReporter.report(2210, String.valueOf(status));
                    handler.removeCallbacks(refreshTimerTask);
                    handler.postDelayed(refreshTimerTask, 25_000L);
                }
            });
        }
    };

    /**
     * Shows a 5 s, full-width, transparent snackbar with the configured tip, then schedules the
     * next prompt after the retry interval. Its button calls setShown(false), cancels the loop and
     * starts a speed-limited scene 0 download.
     */
    public final void showDownloadPrompt() {
        if (isFinishing() || isInPip()) {
            return;
        }
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "", 5_000);
        snackbar.getView().setPadding(0, 0, 0, 0);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        ViewGroup.LayoutParams layoutParams = snackbarLayout.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        snackbarLayout.setLayoutParams(layoutParams);
        View customView = LayoutInflater.from(snackbar.getView().getContext()).inflate(R.layout.mcg_layout_downloading_prompt, null);
        TextView textView = customView.findViewById(R.id.tv_prompt);
        textView.setText(GameConfig.getInstance().getTipText());
        TextView button = customView.findViewById(R.id.btn_ok);

        button.setOnClickListener(v -> {
            ToastUtils.showShort(StringUtils.getString(R.string.enable_download));
            DownloadPromptState.getInstance().setShown(false);
            stopDownload();
            StatisticsReporter.report(1058);
            startDownloadTask(0);
        });
        snackbarLayout.addView(customView);
        snackbar.show();
        stopDownload();
        handler.postDelayed(rubInit, GameConfig.getInstance().getRetryIntervalMillis());
    }

    /**
     * One step of the prompt loop; showDownloadPrompt posts this runnable again after each
     * showing.
     */
    public final Runnable rubInit = new Runnable() {
        @Override
        public void run() {
            showDownloadPrompt();
        }
    };

    /**
     * Hides the promotion logo 5 s after showNoDiskSpaceDialog shows it, unless the player already
     * closed it.
     */
    public final Runnable hidePromoteLogo = () -> {
        if (isPromoteClosed) {
            return;
        }
        flPromoteLogo.setVisibility(View.GONE);
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.dTag(TAG, "onActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Whatever the H5 page did, the game is told result 10, and the pay timer is cancelled
        // once that is delivered. Nothing is sent without a cloud id.
        if (requestCode == REQUEST_H5_PAY) {
            if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
                return;
            }
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    String result = "{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}";
                    StatisticsReporter.report(2209, result);
                    sendPayToGame(result, true);
                }
            });
        } else if (requestCode == REQUEST_PIC_FROM_ALBUM) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            // Reads the file path and byte size of the picked item from the media store.
            String[] filePathColumns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
            String picturePath = null;
            long length = 0;
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    if (columnIndex >= 0) {
                        picturePath = c.getString(columnIndex);
                    }
                    int sizeIndex = c.getColumnIndex(filePathColumns[1]);
                    if (sizeIndex >= 0) {
                        length = c.getLong(sizeIndex);
                    }
                }
            } finally {
                c.close();
            }
            StatisticsReporter.report(2108);

            boolean isImage = false;
            // For example, a 3 MB "a.jpg" passes, while a 500-byte png or a 6 MB jpg gets the
            // format toast. Extensions are matched case-sensitively, so ".JPG" fails.
            if (picturePath != null && (picturePath.endsWith(".jpg") || picturePath.endsWith(".png"))) {
                isImage = true;
            }

            // Only images between 1 KB and 5 MB are accepted
            boolean isSizeAllowed = false;
            if (length >= 1024 && length <= 5 * 1024 * 1024) {
                isSizeAllowed = true;
            }
            if (!isImage || !isSizeAllowed) {
                ToastUtils.showShort(StringUtils.getString(R.string.image_format));
                return;
            }
            // For example, "/storage/DCIM/a.jpg" gives the folder "/storage/DCIM" and the name
            // "/a.jpg", with the slash kept on the name.
            String folder = picturePath.substring(0, picturePath.lastIndexOf("/"));
            String filename = picturePath.substring(picturePath.lastIndexOf("/"));
            CloudFile file = new CloudFile();
            file.setPath(folder);
            file.setName(filename);
            // The file is only parked here; onConnectionRestored uploads it.
            pendingFile = file;
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Entering clears any postponed scene and hides all overlays. Audio is set unmuted so the
        // game stays audible in the small window.
        if (isInPictureInPictureMode) {
            postponedScene = 0;
            floatView.setVisibility(View.GONE);
            fl_verify.setVisibility(View.GONE);
            llStats.setVisibility(View.GONE);
            floatSwitch.setVisibility(View.GONE);
            floatBall.setVisibility(View.GONE);

            if (ll_cid.getVisibility() == View.VISIBLE) {
                ll_cid.setVisibility(View.GONE);
            }
            if (videoView != null) {
                videoView.setAudioMute(false);
            }
        } else {
            if (showStats) {
                llStats.setVisibility(View.VISIBLE);
            }

            refreshPanelVisibility();
            refreshFloatVisibility();

            // Show the dialog that was postponed while in picture-in-picture mode
            switch (postponedScene) {
                case 1:
                    onPlayDelayed();
                    break;
                case 2:
                    onGameReadyToPlay();
                    break;
                // Scene 3 becomes the install dialog when the download finished meanwhile,
                // otherwise a new queue retry.
                case 3:
                    boolean isDownloaded = MicroApp.getInstance().isDownloadComplete();
                    if (isDownloaded) {
                        showInstallDialog();
                    } else {
                        onQueueRetry();
                    }
                    break;
            }
        }
    }

    /**
     * Always false below O, where the picture-in-picture state is not queried.
     */
    public final boolean isInPip() {
        boolean isInPip = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInPip = isInPictureInPictureMode();
        }
        return isInPip;
    }

    /**
     * Dropped when there is no cloud id. A failed send is retried once. The pay timer is cancelled
     * only when isRefresh is set and one of the two sends succeeds.
     */
    public final void sendPayToGame(String message, boolean isRefresh) {
        if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
            return;
        }

        videoView.sendMessage(message, MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean statue, String s) {
                if (!statue) {
                    videoView.sendMessage(message, MessageType.PAY_TYPE, new OnSendMessageListener() {
                        @Override
                        public void result(boolean retried, String r) {
                            if (retried && isRefresh) {
                                cancelPayTimeout();
                            }
                        }
                    });
                } else {
                    if (isRefresh) {
                        cancelPayTimeout();
                    }
                }
            }
        });
    }

    public final void openWebPromotion(String url, String screenOrientation) {
        Intent intent = new Intent(CloudGameActivity.this, MicroClientWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("screen_orientation", screenOrientation);
        startActivity(intent);
    }

    /**
     * Only the first clip item is read, as plain text or HTML. Other types give empty text and are
     * not sent.
     */
    @Override
    public void onPrimaryClipChanged() {
        LogUtils.d(TAG, "--clipboardData onPrimaryClipChanged + " + HmcpManager.getInstance().getCloudId());
        if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
            return;
        }
        ClipData data = cm.getPrimaryClip();
        if (data == null || data.getItemCount() <= 0) {
            return;
        }
        ClipData.Item item = data.getItemAt(0);
        ClipDescription description = data.getDescription();
        String text = "";
        if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            text = item.coerceToText(MicroApp.getInstance()).toString();
        } else if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            text = item.coerceToHtmlText(MicroApp.getInstance());
        }
        if (!TextUtils.isEmpty(text) && !text.equals(lastClipboardData)) {
            lastClipboardData = text;
            sendClipboardToGame(text);
        }
    }

    /**
     * Forwards new local clipboard text to the cloud game.
     */
    public final Runnable clipboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the clipboard directly. The text is kept in clipboardData and sent only when
            // it differs from lastClipboardData.
            clipboardData = ClipboardHelper.getText(MicroApp.getInstance());
            LogUtils.d(TAG, "--clipboardData ==" + lastClipboardData);
            if (TextUtils.isEmpty(clipboardData) ||
                    clipboardData.equals(lastClipboardData)) {
                return;
            }
            lastClipboardData = clipboardData;
            sendClipboardToGame(lastClipboardData);
        }
    };

    /**
     * Texts of 1024 characters or more are dropped, so 1023 is still sent. The text is wrapped as
     * one plain-text item with code "paste".
     */
    public final void sendClipboardToGame(String message) {
        if (videoView == null) {
            return;
        }
        if (message.length() >= 1024) {
            LogUtils.d(TAG, "--clipboardData \u957f\u5ea6 >= 1024");
            return;
        }

        LogUtils.d(TAG, "--sendClipboardMessage clipboardData start == " + message);
        List<ClipBoardItemData> list = new ArrayList<>();
        ClipBoardItemData clipBoardItemData = new ClipBoardItemData();
        clipBoardItemData.itemType = ClipDescription.MIMETYPE_TEXT_PLAIN;
        clipBoardItemData.itemData = message;
        list.add(clipBoardItemData);
        ClipBoardData clipBoardData = new ClipBoardData();
        clipBoardData.data = list;
        clipBoardData.dataType = 0;
        clipBoardData.code = "paste";
        String clipboardMessage = JsonUtil.toJsonString(clipBoardData);
        videoView.sendWsMessage(clipboardMessage, WsMessageType.CLIPBOARD_TYPE, new OnSendWsMessageListener() {
            @Override
            public void sendWsMessageSuccess() {
                LogUtils.d(TAG, "--clipboardData sendWsMessageSuccess ==");
            }

            @Override
            public void sendWsMessageFail(String error) {
                LogUtils.d(TAG, "--clipboardData sendWsMessageFail ==" + error);
                // Retry once after a short delay
                handler.postDelayed(() -> videoView.sendWsMessage(clipboardMessage, WsMessageType.CLIPBOARD_TYPE, new OnSendWsMessageListener() {
                    @Override
                    public void sendWsMessageSuccess() {
                        LogUtils.d(TAG, "--clipboardData retry sendWsMessageSuccess ==");
                    }

                    @Override
                    public void sendWsMessageFail(String error) {
                        LogUtils.d(TAG, "--clipboardData retry sendWsMessageFail ==" + error);
                    }
                }), 2_000L);
            }
        });
    }

    /**
     * Last known location, from GPS first and the network provider otherwise.
     */
    public final Location getLastLocation() {
        Location location = LocationHelper.getLastGps(MicroApp.getInstance());
        if (location == null) {
            location = LocationHelper.getLastNetwork(MicroApp.getInstance());
        }
        return location;
    }

    /**
     * Sends the current location to the cloud game.
     */
    public final void sendGpsData() {
        // Longitude and latitude are narrowed to float before sending. A null location is only
        // reported.
        if (location != null) {
            GPSData gpsData = new GPSData();
            gpsData.longitude = (float) location.getLongitude();
            gpsData.latitude = (float) location.getLatitude();
            final String jsonGpsData = JSON.toJSONString(gpsData);
            LogUtils.dTag(TAG, "--GPSData JSONString === " + jsonGpsData);
            StatisticsReporter.report(2121, jsonGpsData);
            videoView.sendWsMessage(jsonGpsData, WsMessageType.GPS_TYPE, new OnSendWsMessageListener() {
                @Override
                public void sendWsMessageSuccess() {
                    LogUtils.dTag(TAG, "--GPSData sendWsMessageSuccess ");
                    StatisticsReporter.report(2123, jsonGpsData);
                }

                @Override
                public void sendWsMessageFail(String s) {
                    LogUtils.dTag(TAG, "--GPSData sendWsMessageFail  = " + s);
                    StatisticsReporter.report(2124, s);
                }
            });
        } else {
            LogUtils.dTag(TAG, "--GPSData location = null");
            StatisticsReporter.report(2122);
        }

    }

    /**
     * isEnterFloat is set even in picture-in-picture. For the one listed package the cover stays
     * hidden. Otherwise it shows rotated -90 degrees about the centre of a 32 dp box, 16 dp in
     * each axis.
     */
    public void enterInOtherUI(String packageName) {

        isEnterFloat = true;
        if (isInPip()) {
            return;
        }
        if (TextUtils.equals(packageName, "com.netease.dtws")) {
            vWebCover.setVisibility(View.GONE);
        } else {
            vWebCover.setVisibility(View.VISIBLE);
            vWebCover.setPivotX(SizeUtils.dp2px(32.0f) / 2.0f);
            vWebCover.setPivotY(SizeUtils.dp2px(32.0f) / 2.0f);
            vWebCover.setRotation(-90.0f);
        }

    }

    /**
     * A hook name equal to the custom label asks for a time. Any other name must be minutes plus
     * the minute suffix: "30" plus suffix gives 30 * 60 * 1000 = 1 800 000 ms. A name that does
     * not parse is dropped after the dialog.
     */
    public void onHookBus(String hookName) {
        isHooking = false;
        if (TextUtils.equals(hookName, StringUtils.getString(R.string.hook_custom))) {
            StatisticsReporter.report(2129, "2");

            DownloadHelper.showCustomHookTime(new CustomHookTimeDialog.HookTimeListener() {
                @Override
                public void onHookTimeSet(long time) {
                    StatisticsReporter.report(2130, String.valueOf(time));
                    presenter.setHookTime(HmcpManager.getInstance().getCloudId(), time);
                }
            });

        } else {
            StatisticsReporter.report(2129, "1");

            DownloadHelper.showHookOption(hookName, () -> {
                String minutes = hookName.replace(StringUtils.getString(R.string.hook_name_minute), "");
                try {
                    long hookMillis = Long.parseLong(minutes) * 60 * 1000;
                    DownloadHelper.showLoading("");
                    StatisticsReporter.report(2130, String.valueOf(hookMillis));
                    presenter.setHookTime(HmcpManager.getInstance().getCloudId(), hookMillis);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
    }

    /**
     * Opens a url requested by the cloud game in the system browser.
     */
    public void receiveOpenUrl(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Reads "toUrl". A missing key throws, and the exception is only logged.
            String url = jsonObject.getString("toUrl");
            if (!TextUtils.isEmpty(url)) {
                StatisticsReporter.report(2144, url);
                openExternalUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a browsable VIEW intent with the component and selector cleared, so the system
     * resolves the url rather than a pinned app. NEW_TASK runs it in its own task.
     */
    public final void openExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The dialog is created once and reused. Agreeing stores consent, sets the Android id and
     * continues as privacyAgreeNext before the SDK is initialised; disagreeing finishes the
     * screen.
     */
    public final void showProtocolDialog() {
        if (protocolDialog == null) {
            protocolDialog = new ProtocolDialog(this) {
                @Override
                public void onAgree() {
                    MicroApp.getInstance().setAndroidId();

                    SPUtils.getInstance().put("sp_user_agree_protocol", true);
                    dismissProtocolDialog();
                    privacyAgreeNext();
                    MicroApp.getInstance().agreeProtocolInitSdk();
                }

                @Override
                public void onDisagree() {
                    SPUtils.getInstance().put("sp_user_agree_protocol", false);
                    CloudGameActivity.this.finish();
                }
            };
        }
        protocolDialog.show();
    }

    /**
     * Clearing the field after dismissal lets showProtocolDialog build a fresh dialog next time.
     */
    public final void dismissProtocolDialog() {
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.dismiss();
            protocolDialog = null;
        }
    }

    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        // downloadService is set only here, some time after bindService returns, so calls made
        // earlier see null.
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            MCGDownloadService.DownloadBinder binder = (MCGDownloadService.DownloadBinder) service;
            downloadService = binder.getService();
            LogUtils.dTag(TAG, "--onServiceConnected");
        }
    };

    public final ServiceConnection promoteConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        // Stores the promote service so that bindPromoteService calls it directly from then on.
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            MCGPromoteService.PromoteBinder binder = (MCGPromoteService.PromoteBinder) service;
            promoteService = binder.getService();
            LogUtils.dTag(TAG, "--onServiceConnected");
        }
    };

    /**
     * Both binds and starts the service, so it keeps running after onDestroy unbinds.
     */
    public final void bindDownloadService() {
        Intent downloadIntent = new Intent(CloudGameActivity.this, MCGDownloadService.class);
        bindService(downloadIntent, connection, BIND_AUTO_CREATE);
        startService(downloadIntent);
    }

    /**
     * On exit this lifts the download speed limits; it does not stop either service.
     */
    public final void stopServices() {
        if (downloadService != null) {
            downloadService.disableSpeedLimit();
        }

        if (promoteService != null) {
            promoteService.resetSpeed();
        }
    }

    /**
     * Actions reported by the info panel that showFloat opens.
     */
    public interface InfoPopCallback extends OnInfoPopListener {

        void onNetworkStateSwitch(boolean isChecked);

        void onPipClick();

        void onQualitySelected(ResolutionInfo info);

        void onPopDismiss();

        void onDownloadSwitch(boolean isPause);

        void onPromotionClick(PromotionMaterial m);

        void onMultiOpenFloatSwitch(boolean value);
    }

    /**
     * Drag events from TouchMoveLayout, used to tuck the float button and to track the side of the
     * multi-open switch.
     */
    public interface DragViewTouchedListener extends TouchMoveLayout.OnDragViewTouchedListener {

        void onDragCaptured(View touchedView);

        void onDragReleased(View touchedView, boolean isLeft);
    }

    /**
     * Callback for the hook-mode slide unlock.
     */
    public interface SlideUnlockListener extends SlideView.OnUnlockListener {

        void onSuccess();
    }
}
