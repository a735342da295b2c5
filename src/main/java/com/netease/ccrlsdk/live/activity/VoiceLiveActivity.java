package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.AppActivityManager;
import meltefen.AppContextHolder;
import meltefen.BackgroundBitmapObserver;
import meltefen.CcUtils;
import meltefen.ImageHelper;
import meltefen.ImageLoaderUtils;
import meltefen.IntBox;
import meltefen.LayoutBackgroundObserver;
import meltefen.LiveEndConfig;
import meltefen.LiveInfoLoader;
import meltefen.LiveStartChain;
import meltefen.ResourceHelper;
import meltefen.ScreenCaptureManager;
import meltefen.StringUtil;
import meltefen.ToastUtil2;
import meltefen.UserDetailHolder;
import meltefen.UserInfoController;
import meltefen.ViewBackgroundObserver;
import meltefen.VoiceLiveCallback;
import meltefen.VoiceLiveLoginCallback;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;
import com.netease.cc.widget.CircleImageView;
import com.netease.cc.widget.RoundRectFrameLayout;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.LiveErrorEvent;
import com.netease.ccrlsdk.live.model.LiveSettingSkinModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The voice live start screen as an activity (VoiceLiveDialogFragment is its dialog twin): the
 * anchor, the game's skin and the start button, which runs the voice start chain.
 */
public class VoiceLiveActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_GAME_TYPE = "gameType";
    public static final String EXTRA_GAME_NAME = "gameName";
    public static final String EXTRA_MAIN_TAG = "mainTag";
    public static final String EXTRA_SUB_TAG = "subTag";
    public static final String EXTRA_COVER_URL = "coverUrl";

    public String gameType;
    public String gameName;
    public String mainTag;
    public String subTag;
    public String coverUrl;
    public CircleImageView avatarView;
    public TextView nicknameView;
    public RoundRectFrameLayout startLiveButton;
    public boolean realNameSuccess = false;

    /** Starts from the activity in front, or from the application in a new task. */
    public static void launch(String gameType, String gameName, String mainTag, String subTag, String coverUrl) {
        boolean fromActivity = AppContextHolder.getCurrentActivity() != null;
        Intent intent = new Intent(fromActivity ? AppContextHolder.getCurrentActivity() : AppContextHolder.getContext(), VoiceLiveActivity.class);
        intent.putExtra(EXTRA_GAME_TYPE, gameType);
        intent.putExtra(EXTRA_GAME_NAME, gameName);
        intent.putExtra(EXTRA_MAIN_TAG, mainTag);
        intent.putExtra(EXTRA_SUB_TAG, subTag);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        if (fromActivity) {
            AppContextHolder.getCurrentActivity().startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    public static RoundRectFrameLayout getStartLiveButton(VoiceLiveActivity activity) {
        return activity.startLiveButton;
    }

    public static void applySkin(VoiceLiveActivity activity, LiveSettingSkinModel skinModel) {
        activity.applySkinModel(skinModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenCaptureManager.INSTANCE.configure(true);
        setContentView(R.layout.ccrlsdk_activity_voice_live);
        ResourceHelper.register(this);
        gameType = getIntent().getStringExtra(EXTRA_GAME_TYPE);
        gameName = getIntent().getStringExtra(EXTRA_GAME_NAME);
        mainTag = getIntent().getStringExtra(EXTRA_MAIN_TAG);
        subTag = getIntent().getStringExtra(EXTRA_SUB_TAG);
        coverUrl = getIntent().getStringExtra(EXTRA_COVER_URL);
        initTitle("");
        avatarView = findViewById(R.id.img_anchor_avator);
        nicknameView = findViewById(R.id.tv_anchor_name);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        // A player who logged in with the phone screen may log out here; a game ticket may not.
        if (!CCRecordLiveSDKMgr.getInstance().getCcSDKController().isTicketLoginType(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType)) {
            TextView logoutView = findViewById(R.id.tv_logout);
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);
        }
        startLiveButton = findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);
        CcUtils.setViewVisibility(backView, View.GONE);
        LiveSettingSkinModel skinModel = LiveInfoLoader.getInstance().getSkinModel();
        if (skinModel != null) {
            applySkinModel(skinModel);
        }
        LiveInfoLoader.getInstance().loadSkin(new VoiceLiveLoginCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            updateUserInfo(UserInfoController.getInstance().userDetail);
        }
        // A start held back for the real-name screen runs once on return.
        if (realNameSuccess) {
            realNameSuccess = false;
            startLiveButton.setEnabled(true);
            startLiveButton.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceHelper.unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_logout) {
            AppActivityManager.instance.finishAllActivities();
            LiveEndConfig.logout();
        } else if (id == R.id.img_anchor_avator || id == R.id.tv_anchor_name) {
            LiveEndConfig.showUserInfo("from_setting_activity", 2);
        } else if (id == R.id.btn_start_live) {
            if (StringUtil.isBlankOrNull(gameType)) {
                ToastUtil2.showText(AppContextHolder.getContext(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }
            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
            new LiveStartChain().startVoiceLive(gameType, gameName, mainTag, subTag, coverUrl, new VoiceLiveCallback(this));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LiveEndConfig.closeSDK();
    }

    /** Applies the skin sections present; a missing one keeps the layout's own look. */
    public final void applySkinModel(LiveSettingSkinModel skinModel) {
        if (skinModel == null) {
            return;
        }
        if (skinModel.getHeader() != null && StringUtil.isNotEmptyOrNull(skinModel.getHeader().getImg())) {
            ImageLoaderUtils.loadBitmap(skinModel.getHeader().getImg()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LayoutBackgroundObserver(this, (RelativeLayout) findViewById(R.id.layout_common_top)));
        }
        if (skinModel.getBody() != null && StringUtil.isNotEmptyOrNull(skinModel.getBody().getImg())) {
            ImageLoaderUtils.loadBitmap(skinModel.getBody().getImg()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BackgroundBitmapObserver(this, (RelativeLayout) findViewById(R.id.center_body_layout)));
        }
        if (skinModel.getClose() != null && StringUtil.isNotEmptyOrNull(skinModel.getClose().getImg())) {
            ImageLoaderUtils.displayImageWithPlaceholder((ImageView) findViewById(R.id.ccrlsdk_btn_topother), skinModel.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
        }
        if (skinModel.getUser() != null) {
            LinearLayout userLayout = findViewById(R.id.ll_anchor_msg);
            if (StringUtil.isNotEmptyOrNull(skinModel.getUser().getImg())) {
                ImageLoaderUtils.loadBitmap(skinModel.getUser().getImg()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ViewBackgroundObserver(this, userLayout));
            }
            if (StringUtil.isNotEmptyOrNull(skinModel.getUser().getText())) {
                nicknameView.setTextColor(StringUtil.parseColorSafe(skinModel.getUser().getText()));
            }
        }
        if (skinModel.getStart() != null && StringUtil.isNotEmptyOrNull(skinModel.getStart().getImg())) {
            findViewById(R.id.text_start_live).setVisibility(View.GONE);
            ImageLoaderUtils.loadBitmap(skinModel.getStart().getImg()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ViewBackgroundObserver(this, startLiveButton));
        }
        TextView tip = findViewById(R.id.tv_tip);
        if (skinModel.getTips() != null && StringUtil.isNotEmptyOrNull(skinModel.getTips().getContent())) {
            tip.setText(skinModel.getTips().getContent());
            tip.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmptyOrNull(skinModel.getTips().getText())) {
                tip.setTextColor(StringUtil.parseColorSafe(skinModel.getTips().getText()));
            }
        } else {
            tip.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateUserInfo(UserDetailInfo info) {
        ImageHelper.showFaceOrImage(this, avatarView, info.pUrl, info.pType);
        nicknameView.setText(info.nickname);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailHolder userDetailHolder) {
        if (userDetailHolder.userInfo != null) {
            updateUserInfo(userDetailHolder.userInfo);
            dismissLoading();
        }
    }

    /** Error 2 and chain event 3 end a failed start: the button comes back with the reason. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveErrorEvent event) {
        if (event.id == 2) {
            onStartFailed(event.reason);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        if (event.id == 3) {
            onStartFailed(event.reason);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox event) {
        if (event.value == 1) {
            realNameSuccess = true;
        }
    }

    private void onStartFailed(String reason) {
        dismissLoading();
        startLiveButton.setEnabled(true);
        if (StringUtil.isNotEmptyOrNull(reason)) {
            ToastUtil2.showText(AppContextHolder.getContext(), reason, Toast.LENGTH_SHORT);
        }
    }
}
