/*
 * Shows the setup dialog for a voice live broadcast: streamer avatar and nickname, an optional
 * logout entry, a tip line and a start button. show() puts the game type, game name, main tag, sub
 * tag and cover URL in the arguments, and onViewCreated copies them into fields that onClick
 * passes to LiveStartChain.startVoiceLive. A cached skin is applied at once and a fresh one is
 * requested; applySkin styles the header, body, close button, user row, start button and tip.
 * Main-thread EventBus handlers refresh user info, undo the waiting state after a failed start,
 * and arm a replayed start click for the next onResume.
 */
package com.netease.ccrlsdk.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.AppActivityManager;
import meltefen.AppDialogFragmentManager;
import meltefen.AppContextHolder;
import meltefen.BackgroundLoader;
import meltefen.CcUtils;
import meltefen.ImageHelper;
import meltefen.ImageLoaderUtils;
import meltefen.LiveEndConfig;
import meltefen.LiveInfoLoader;
import meltefen.LiveStartChain;
import meltefen.ResourceHelper;
import meltefen.ScreenCaptureManager;
import meltefen.StringUtil;
import meltefen.ToastUtil2;
import meltefen.UserDetailHolder;
import meltefen.UserInfoController;
import meltefen.IntBox;
import meltefen.VoiceDialogCallback;
import meltefen.LayoutBackgroundSubscriber;
import meltefen.ViewBackgroundSubscriber;
import meltefen.VoiceTextViewBackgroundSubscriber;
import meltefen.VoiceLiveStartCallback;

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
 * A single onClick dispatches by view id for the logout entry and the start button.
 */
public class VoiceLiveDialogFragment extends BaseSDKDialogFragment implements View.OnClickListener {

    /**
     * These argument keys are shared by show() and onViewCreated, and must match on both sides.
     */
    public static String gameTypeKey = "gameType";
    public static String gameNameKey = "gameName";
    public static String mainTagKey = "mainTag";
    public static String subTagKey = "subTag";
    public static String coverUrlKey = "coverUrl";

    public CircleImageView avatarView;
    public TextView nicknameView;

    public TextView logoutView;

    public RoundRectFrameLayout startLiveButton;

    public String gameType;
    public String gameName;
    public String mainTag;
    public String subTag;
    public String coverUrl;

    /**
     * Set by an IntBox event with value 1 and consumed once by onResume to replay the start click.
     */
    public boolean realNameSuccess = false;


    public static void applySkinFor(VoiceLiveDialogFragment fragment, LiveSettingSkinModel skinModel) {
        fragment.applySkin(skinModel);
    }

    public static RoundRectFrameLayout getStartLiveButton(VoiceLiveDialogFragment fragment) {
        return fragment.startLiveButton;
    }

    /**
     * When there is no current activity this method does nothing and shows no message.
     */
    public static void show(String gameType, String gameName,
                            String mainTag, String subTag, String coverUrl) {

        if (AppContextHolder.getCurrentActivity() != null) {

            VoiceLiveDialogFragment fragment = new VoiceLiveDialogFragment();

            Bundle args = new Bundle();
            args.putString(gameTypeKey, gameType);
            args.putString(gameNameKey, gameName);
            args.putString(mainTagKey, mainTag);
            args.putString(subTagKey, subTag);
            args.putString(coverUrlKey, coverUrl);
            fragment.setArguments(args);
            CcUtils.showFragmentSafely(AppContextHolder.getCurrentActivity(), AppContextHolder.getCurrentActivity().getFragmentManager(), fragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_voice_live;
    }

    @Override
    public void closeDialog() {
        handleClose();
    }

    /**
     * 检查录屏权限
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to ScreenCaptureManager after the base class has handled it.
        ScreenCaptureManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_logout) {
            // Logout first finishes every activity and dismisses every dialog fragment, then calls
            // LiveEndConfig.logout().
            AppActivityManager.instance.finishAllActivities();
            AppDialogFragmentManager.instance.dismissAllDialogFragments();
            LiveEndConfig.logout();
        } else if (id == R.id.btn_start_live) {
            // A blank gameType is rejected before any start attempt is made.
            if (StringUtil.isBlankOrNull(gameType)) {
                ToastUtil2.showText(AppContextHolder.getContext(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }
            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
            LiveStartChain liveStartChain = new LiveStartChain();
            // All five argument values go to startVoiceLive, with a callback that holds this
            // fragment.
            liveStartChain.startVoiceLive(gameType, gameName, mainTag, subTag, coverUrl, new VoiceLiveStartCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment's event subscriptions so the handlers stop once the fragment is
        // destroyed.
        ResourceHelper.unregisterEvents(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailHolder userDetailEvent) {
        CLog.i("VoiceLiveDialogFragment", "获取用户数据成功，刷新数据", true);
        UserDetailInfo userInfo = userDetailEvent.userInfo;
        // A null userInfo leaves the loading state showing.
        if (userInfo != null) {
            updateUserInfo(userInfo);
            dismissLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached user detail, loading stays until a UserDetailHolder event arrives.
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            updateUserInfo(UserInfoController.getInstance().userDetail);
        }
        if (realNameSuccess) {
            // The flag is cleared first so one event replays exactly one start click.
            realNameSuccess = false;
            if (startLiveButton != null) {
                CLog.i("OpenLiveInterceptorChain", "performClick 立即开播");
                startLiveButton.setEnabled(true);
                startLiveButton.performClick();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScreenCaptureManager.INSTANCE.configure(true);
        Bundle bundle = getArguments();
        // bundle is null unless the fragment was created through show(), which would throw on this
        // line.
        gameType = bundle.getString(gameTypeKey);
        gameName = bundle.getString(gameNameKey);
        mainTag = bundle.getString(mainTagKey);
        subTag = bundle.getString(subTagKey);
        coverUrl = bundle.getString(coverUrlKey);
        initTopBar("");
        avatarView = (CircleImageView) findViewById(R.id.img_anchor_avator);
        nicknameView = (TextView) findViewById(R.id.tv_anchor_name);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        // Show the logout entry unless the SDK controller accepts the configured ticket type
        if (!CCRecordLiveSDKMgr.getInstance().getCcSDKController().isTicketLoginType(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().ticketType)) {
            // logoutView is bound only in this branch and stays null otherwise.
            logoutView = (TextView) findViewById(R.id.tv_logout);
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);

            // Width 0 with weight 1 makes the nickname take the space left over, so the logout
            // entry beside it stays visible.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nicknameView.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.width = 0;
            nicknameView.setLayoutParams(layoutParams);
        }

        startLiveButton = (RoundRectFrameLayout) findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);
        CcUtils.setViewVisibility(topBackButton, View.GONE);

        LiveSettingSkinModel skinModel;
        // The cached skin is applied first, then a fresh skin is requested through a callback that
        // holds this fragment.
        if ((skinModel = LiveInfoLoader.getInstance().getSkinModel()) != null) {
            applySkin(skinModel);
        }
        LiveInfoLoader.getInstance().loadSkin(new VoiceDialogCallback(this));

    }

    /**
     * Every section is optional, and a missing one leaves the view unchanged. Bitmaps arrive later
     * on the main thread, so styling can land after this method returns.
     */
    public final void applySkin(LiveSettingSkinModel skinModel) {
        if (skinModel == null) {
            return;
        }

        if (skinModel.getHeader() != null) {
            if (StringUtil.isNotEmptyOrNull(skinModel.getHeader().getImg())) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_common_top);
                ImageLoaderUtils.loadBitmap(skinModel.getHeader().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new BackgroundLoader(this, layout));
            }
        }
        if (skinModel.getBody() != null) {
            if (StringUtil.isNotEmptyOrNull(skinModel.getBody().getImg())) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.center_body_layout);
                ImageLoaderUtils.loadBitmap(skinModel.getBody().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new LayoutBackgroundSubscriber(this, layout));
            }
        }

        if (skinModel.getClose() != null) {
            if (StringUtil.isNotEmptyOrNull(skinModel.getClose().getImg())) {
                ImageLoaderUtils.displayImageWithPlaceholder((ImageView) findViewById(R.id.ccrlsdk_btn_topother), skinModel.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
            }
        }


        if (skinModel.getUser() != null) {
            View user_view = findViewById(R.id.ll_anchor_msg);
            if (StringUtil.isNotEmptyOrNull(skinModel.getUser().getImg())) {
                ImageLoaderUtils.loadBitmap(skinModel.getUser().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new ViewBackgroundSubscriber(this, user_view));
            }

            if (StringUtil.isNotEmptyOrNull(skinModel.getUser().getText())) {
                nicknameView.setTextColor(StringUtil.parseColorSafe(skinModel.getUser().getText()));
            }
        }

        if (skinModel.getStart() != null) {
            TextView start_live_btn = (TextView) findViewById(R.id.text_start_live);
            if (StringUtil.isNotEmptyOrNull(skinModel.getStart().getImg())) {
                ImageLoaderUtils.loadBitmap(skinModel.getStart().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new VoiceTextViewBackgroundSubscriber(this, start_live_btn));
            }
        }

        // INVISIBLE keeps the tip's layout space when it has no content or there is no tips
        // section.
        TextView tip = (TextView) findViewById(R.id.tv_tip);

        if (skinModel.getTips() != null) {

            if (StringUtil.isNotEmptyOrNull(skinModel.getTips().getContent())) {
                tip.setText(skinModel.getTips().getContent());
                tip.setVisibility(View.VISIBLE);
            } else {
                tip.setVisibility(View.INVISIBLE);
            }

            if (StringUtil.isNotEmptyOrNull(skinModel.getTips().getText())) {
                tip.setTextColor(StringUtil.parseColorSafe(skinModel.getTips().getText()));
            }

        } else {
            tip.setVisibility(View.INVISIBLE);

        }
    }


    public final void updateUserInfo(UserDetailInfo userInfo) {
        // Shows the avatar from pUrl and pType, then the nickname.
        ImageHelper.showFaceOrImage(AppContextHolder.getContext(), avatarView, userInfo.pUrl, userInfo.pType);
        nicknameView.setText(userInfo.nickname);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveErrorEvent liveErrorEvent) {
        // Only id 2 is handled: loading is closed, the start button is re-enabled, and a non-empty
        // reason is shown as a toast.
        if (liveErrorEvent.id == 2) {
            dismissLoading();
            startLiveButton.setEnabled(true);
            if (StringUtil.isNotEmptyOrNull(liveErrorEvent.reason)) {
                ToastUtil2.showText(AppContextHolder.getContext(), liveErrorEvent.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Same recovery for LiveChainEvent, triggered by id 3.
        if (event.id == 3) {
            dismissLoading();
            startLiveButton.setEnabled(true);
            if (StringUtil.isNotEmptyOrNull(event.reason)) {
                ToastUtil2.showText(AppContextHolder.getContext(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox event) {
        // Only value 1 arms the replay; the start itself happens at the next onResume.
        if (event.value == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            realNameSuccess = true;
        }
    }
}
