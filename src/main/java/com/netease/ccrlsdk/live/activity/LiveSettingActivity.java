/*
 * Drives the screen shown before a live broadcast starts: it shows the anchor's avatar and name, a
 * game banner, three video-quality radio buttons and a start button. onCreate reads the game
 * extras and the saved default quality, applies any cached skin, requests a fresh skin and the
 * game info, and then syncs the quality buttons. The chosen quality lives in liveQuality, and
 * refreshQualitySelection redraws the buttons from it together with the six gradient fields that
 * applySkinModel fills. A start click saves the quality and passes control to LiveStartChain.
 * Event-bus events either re-enable the button or queue a start that onResume replays. The static
 * accessors let the separate listener and consumer classes read and write this activity's fields.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.BannerCallback;
import meltefen.BodyBgConsumer;
import meltefen.ButtonBackgroundSubscriber;
import meltefen.CcUtils;
import meltefen.HeaderBgConsumer;
import meltefen.ImageHelper;
import meltefen.ImageLoaderUtils;
import meltefen.IntBox;
import meltefen.LiveEndConfig;
import meltefen.LiveInfoLoader;
import meltefen.LiveQualityListener;
import meltefen.LiveSettingCallback;
import meltefen.LiveSettingUserCallback;
import meltefen.LiveStartChain;
import meltefen.QualityCheckedImageConsumer;
import meltefen.ResourceHelper;
import meltefen.ScreenCaptureManager;
import meltefen.StartTextConsumer;
import meltefen.StringUtil;
import meltefen.ToastUtil2;
import meltefen.UserBgConsumer;
import meltefen.UserDetailHolder;
import meltefen.UserInfoController;
import meltefen.AppContextHolder;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;
import com.netease.cc.widget.CircleImageView;
import com.netease.cc.widget.RoundRectFrameLayout;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.LiveChainEvent;
import com.netease.ccrlsdk.live.model.LiveGradientDrawable;
import com.netease.ccrlsdk.live.model.LiveSettingSkinModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These extra keys are non-final, and launchLiveSetting writes under them while onCreate reads
     * them, so both sides must keep using the same fields.
     */
    public static String EXTRA_GAME_TYPE = "gameType";
    public static String EXTRA_GAME_NAME = "gameName";
    /**
     * Both values are read from the launching intent in onCreate and may be null. The start click
     * refuses a blank gameType.
     */
    public String gameType, gameName;
    /**
     * Set through setBannerLink. A banner click opens a page only while this is non-empty;
     * otherwise the click is ignored.
     */
    public String bannerLink;
    public String bannerTitle = "";
    public CircleImageView anchorAvatarView;
    public TextView anchorNameView;

    public RadioGroup qualityGroup;
    public RadioButton simpleQualityButton;
    public RadioButton highQualityButton;
    public RadioButton originalQualityButton;

    public RoundRectFrameLayout startLiveButton;
    public ImageView bannerView;
    /**
     * Seeded from AppConfig's default in onCreate, changed through setLiveQuality, and written
     * back as the default when a start is clicked.
     */
    public LiveInfoManager.LiveQuality liveQuality;
    /**
     * Set by an IntBox event with value 1 and consumed once by the next onResume, which clears it
     * before replaying the start click.
     */
    public boolean pendingStartLive = false;

    /**
     * All six stay null until applySkinModel finds the matching skin entry. A null one makes
     * updateQualityButton fall back to the built-in string and drawable. The plain variant is
     * passed as the unchecked background and the _p variant as the checked one: high pairs drive
     * the simple button, super pairs the high button, and blue pairs the original button.
     */
    public LiveGradientDrawable highPortraitGradient = null;
    public LiveGradientDrawable highGradient = null;
    public LiveGradientDrawable superPortraitGradient = null;
    public LiveGradientDrawable superGradient = null;
    public LiveGradientDrawable bluePortraitGradient = null;
    public LiveGradientDrawable blueGradient = null;

    // Accessors used by the listener and callback classes.
    public static LiveInfoManager.LiveQuality setLiveQuality(LiveSettingActivity activity, LiveInfoManager.LiveQuality quality) {
        // Returns the stored value so the caller can use it in the same expression.
        activity.liveQuality = quality;
        return quality;
    }

    public static LiveGradientDrawable getBluePortraitGradient(LiveSettingActivity activity) {
        return activity.bluePortraitGradient;
    }

    public static RoundRectFrameLayout getStartLiveButton(LiveSettingActivity activity) {
        return activity.startLiveButton;
    }

    public static ImageView getBannerView(LiveSettingActivity activity) {
        return activity.bannerView;
    }

    public static String getBannerLink(LiveSettingActivity activity) {
        return activity.bannerLink;
    }

    public static void refreshStateOf(LiveSettingActivity activity) {
        // Only hides the loading indicator; nothing else is refreshed.
        activity.dismissLoading();
    }

    public static LiveGradientDrawable getHighGradient(LiveSettingActivity activity) {
        return activity.highGradient;
    }

    public static LiveGradientDrawable getHighPortraitGradient(LiveSettingActivity activity) {
        return activity.highPortraitGradient;
    }

    public static RadioButton getHighQualityButton(LiveSettingActivity activity) {
        return activity.highQualityButton;
    }

    public static LiveGradientDrawable getSuperGradient(LiveSettingActivity activity) {
        return activity.superGradient;
    }

    public static LiveGradientDrawable getSuperPortraitGradient(LiveSettingActivity activity) {
        return activity.superPortraitGradient;
    }

    public static RadioButton getOriginalQualityButton(LiveSettingActivity activity) {
        return activity.originalQualityButton;
    }

    public static LiveGradientDrawable getBlueGradient(LiveSettingActivity activity) {
        return activity.blueGradient;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ScreenCaptureManager after the default handling, including results
        // for requests it did not start; its configure call in onCreate sets it up.
        super.onActivityResult(requestCode, resultCode, data);
        ScreenCaptureManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LiveEndConfig.closeSDK runs after the default back handling, so leaving this screen with
        // back also triggers it.
        super.onBackPressed();
        LiveEndConfig.closeSDK();
    }

    @Override
    public void onClick(View view) {
        // Both the avatar and the name open the same user-info view. The banner reacts only when a
        // link is present, and the start button runs the start path below.
        int viewId = view.getId();
        if (viewId == R.id.img_anchor_avator || viewId == R.id.tv_anchor_name) {
            LiveEndConfig.showUserInfo("from_setting_activity", 2);
        } else if (viewId == R.id.img_banner && StringUtil.isNotEmptyOrNull(bannerLink)) {
            LiveEndConfig.openWebPage(bannerLink, bannerTitle);
        } else if (viewId == R.id.btn_start_live) {
            // A blank or null gameType stops here with a long toast, before the quality is saved
            // or the chain starts.
            if(StringUtil.isBlankOrNull(gameType)){
                ToastUtil2.showText(AppContextHolder.getContext(), "gameType不能为空", Toast.LENGTH_LONG);
                return;
            }

            // Saving first means the next onCreate reads this choice back as the default, even if
            // the start later fails.
            AppConfig.setDefaultLiveQuality(liveQuality);

            CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
            // The chain gets the activity, game and quality. Its outcome returns through
            // LiveSettingCallback and the LiveChainEvent handler, which re-enables the button.
            new LiveStartChain().startLive(LiveSettingActivity.this, gameType, gameName, liveQuality,
                    new LiveSettingCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenCaptureManager.INSTANCE.configure(true);

        setContentView(R.layout.ccrlsdk_activity_live_setting);
        ResourceHelper.register(this);

        liveQuality = AppConfig.getDefaultLiveQuality();

        // These may be null when the intent lacks the extras. That case is only caught when the
        // start button is clicked.
        gameType = getIntent().getStringExtra(EXTRA_GAME_TYPE);
        gameName = getIntent().getStringExtra(EXTRA_GAME_NAME);

        initTitle("");

        anchorAvatarView = findViewById(R.id.img_anchor_avator);
        anchorNameView = findViewById(R.id.tv_anchor_name);
        bannerView = findViewById(R.id.img_banner);

        anchorAvatarView.setOnClickListener(this);
        anchorNameView.setOnClickListener(this);
        bannerView.setOnClickListener(this);

        startLiveButton = findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);

        // Hides the inherited back view, so back navigation here goes only through the system
        // back, which triggers closeSDK.
        CcUtils.setViewVisibility(backView, View.GONE);

        // Without cached user details a loading indicator is shown. The UserDetailHolder event
        // fills the header later and dismisses it.
        if(UserInfoController.getInstance().userDetail == null){
            showLoading("");
        }else{
            updateUserInfo(UserInfoController.getInstance().userDetail);
        }

        qualityGroup = findViewById(R.id.rg_video_quality);
        simpleQualityButton = findViewById(R.id.btn_simple_video_quality);
        highQualityButton = findViewById(R.id.btn_high_video_quality);
        originalQualityButton = findViewById(R.id.btn_original_video_quality);

        // The cached skin is applied at once so the screen is themed immediately. loadSkin then
        // fetches again and reports back through LiveSettingUserCallback.
        LiveSettingSkinModel skinModel = LiveInfoLoader.getInstance().getSkinModel();
        if(skinModel != null){
            applySkinModel(skinModel);
        }
        LiveInfoLoader.getInstance().loadSkin(new LiveSettingUserCallback(this));

        refreshQualitySelection();

        qualityGroup.setOnCheckedChangeListener(new LiveQualityListener(this));

        // BannerCallback receives the game info requested for this gameType, which may be null at
        // this point.
        CcUtils.requestGameInfo(gameType, new BannerCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with ResourceHelper.register in onCreate.
        ResourceHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailHolder userDetailHolder) {
        CLog.i("LiveSettingActivity", "获取用户数据成功，刷新数据", true);
        UserDetailInfo userDetailInfo = userDetailHolder.userInfo;
        if (userDetailInfo != null) {
            ImageHelper.showFaceOrImage(this, this.anchorAvatarView, userDetailInfo.pUrl, userDetailInfo.pType);
            anchorNameView.setText(userDetailInfo.nickname);

            dismissLoading();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only hides the loading indicator. The new intent's extras are not read, so gameType and
        // gameName keep their first-launch values.
        super.onNewIntent(intent);

        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingStartLive) {
            pendingStartLive = false;
            if (startLiveButton != null) {
                CLog.i("OpenLiveInterceptorChain", "performClick 立即开播");
                startLiveButton.setEnabled(true);
                startLiveButton.performClick();
            }
        }
    }

    public static RadioButton getSimpleQualityButton(LiveSettingActivity activity) {
        return activity.simpleQualityButton;
    }

    public static String setBannerTitle(LiveSettingActivity activity, String title) {
        activity.bannerTitle = title;
        return title;
    }

    public static void applyTitle(LiveSettingActivity liveSettingActivity, String title) {
        liveSettingActivity.initTitle(title);
    }

    /**
     * LIVE_QUALITY_HIGH checks the simple button, ULTRA the high button and BLUERAY the original
     * button. Any other value, including null, leaves the group and the buttons unchanged.
     * Example: with ULTRA, btn_high_video_quality is checked and the high button is drawn from
     * superPortraitGradient, while the other two are drawn from highGradient and blueGradient.
     */
    public final void refreshQualitySelection() {
        if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH) {
            qualityGroup.check(R.id.btn_simple_video_quality);
            updateQualityButton(simpleQualityButton, true, highGradient, highPortraitGradient);
            updateQualityButton(highQualityButton, false, superGradient, superPortraitGradient);
            updateQualityButton(originalQualityButton, false, blueGradient, bluePortraitGradient);
        } else if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA) {
            qualityGroup.check(R.id.btn_high_video_quality);
            updateQualityButton(simpleQualityButton, false, highGradient, highPortraitGradient);
            updateQualityButton(highQualityButton, true, superGradient, superPortraitGradient);
            updateQualityButton(originalQualityButton, false, blueGradient, bluePortraitGradient);
        } else if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY) {
            qualityGroup.check(R.id.btn_original_video_quality);
            updateQualityButton(simpleQualityButton, false, highGradient, highPortraitGradient);
            updateQualityButton(highQualityButton, false, superGradient, superPortraitGradient);
            updateQualityButton(originalQualityButton, true, blueGradient, bluePortraitGradient);
        }
    }

    public static void applySkin(LiveSettingActivity liveSettingActivity, LiveSettingSkinModel skin) {
        liveSettingActivity.applySkinModel(skin);
    }

    public static void launchLiveSetting(String gameType, String gameName) {
        // Prefers the current activity as the launch context. Otherwise it uses the application
        // context, which needs FLAG_ACTIVITY_NEW_TASK because Android requires a new task when
        // starting an activity from outside an activity.
        if (AppContextHolder.getCurrentActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getCurrentActivity(), LiveSettingActivity.class);
            intent.putExtra(LiveSettingActivity.EXTRA_GAME_TYPE, gameType);
            intent.putExtra(LiveSettingActivity.EXTRA_GAME_NAME, gameName);
            AppContextHolder.getCurrentActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContextHolder.getContext(), LiveSettingActivity.class);
            intent.putExtra(LiveSettingActivity.EXTRA_GAME_TYPE, gameType);
            intent.putExtra(LiveSettingActivity.EXTRA_GAME_NAME, gameName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    public static String setBannerLink(LiveSettingActivity activity, String link) {
        activity.bannerLink = link;
        return link;
    }

    public static void applyQualityButton(LiveSettingActivity activity, RadioButton button, boolean isChecked,
            LiveGradientDrawable normalRes, LiveGradientDrawable checkedResId) {
        activity.updateQualityButton(button, isChecked, normalRes, checkedResId);
    }

    /**
     * Each skin section is applied only when present. Image sections load the bitmap
     * asynchronously, observe it on the main thread and hand it to a consumer bound to the target
     * view. A gradient is replaced only when its entry exists, so a later skin that lacks an entry
     * keeps the earlier gradient.
     */
    public final void applySkinModel(LiveSettingSkinModel liveSettingSkin) {
        if (liveSettingSkin == null) {
            return;
        }
        if (liveSettingSkin.getHeader() != null && StringUtil.isNotEmptyOrNull(liveSettingSkin.getHeader().getImg())) {
            RelativeLayout layout = findViewById(R.id.layout_common_top);
            ImageLoaderUtils.loadBitmap(liveSettingSkin.getHeader().getImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HeaderBgConsumer(this, layout));
        }

        if(liveSettingSkin.getBody() != null && StringUtil.isNotEmptyOrNull(liveSettingSkin.getBody().getImg())) {
            RelativeLayout layout = findViewById(R.id.center_body_layout);
            ImageLoaderUtils.loadBitmap(liveSettingSkin.getBody().getImg())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BodyBgConsumer(this, layout));
        }


        if (liveSettingSkin.getClose() != null && StringUtil.isNotEmptyOrNull(liveSettingSkin.getClose().getImg())) {
            ImageView imageView = findViewById(R.id.ccrlsdk_btn_topother);
            // The close button keeps ccrlsdk_btn_close as its placeholder until the skin image
            // loads.
            ImageLoaderUtils.displayImageWithPlaceholder(imageView, liveSettingSkin.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
        }

        if (liveSettingSkin.getUser() != null) {
            LinearLayout userLayout = findViewById(R.id.ll_anchor_msg);
            if(StringUtil.isNotEmptyOrNull(liveSettingSkin.getUser().getImg())){
                ImageLoaderUtils.loadBitmap(liveSettingSkin.getUser().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new UserBgConsumer(this, userLayout));
            }
            if(StringUtil.isNotEmptyOrNull(liveSettingSkin.getUser().getText())){
                // The skin supplies the name color as a string, which parseColorSafe converts.
                anchorNameView.setTextColor(StringUtil.parseColorSafe(liveSettingSkin.getUser().getText()));
            }
        }

        // Only the image URL is copied. Whether it is used depends on onlyShowBgImg when
        // updateQualityButton draws the button.
        if (liveSettingSkin.getQuality_high() != null) {
            highGradient = new LiveGradientDrawable();
            highGradient.setBgImg(liveSettingSkin.getQuality_high().getImg());
        }
        if (liveSettingSkin.getQuality_high_p() != null) {
            highPortraitGradient = new LiveGradientDrawable();
            highPortraitGradient.setBgImg(liveSettingSkin.getQuality_high_p().getImg());
        }
        if (liveSettingSkin.getQuality_super() != null) {
            superGradient = new LiveGradientDrawable();
            superGradient.setBgImg(liveSettingSkin.getQuality_super().getImg());
        }
        if (liveSettingSkin.getQuality_super_p() != null) {
            superPortraitGradient = new LiveGradientDrawable();
            superPortraitGradient.setBgImg(liveSettingSkin.getQuality_super_p().getImg());
        }
        if (liveSettingSkin.getQuality_blue() != null) {
            blueGradient = new LiveGradientDrawable();
            blueGradient.setBgImg(liveSettingSkin.getQuality_blue().getImg());
        }
        if (liveSettingSkin.getQuality_blue_p() != null) {
            bluePortraitGradient = new LiveGradientDrawable();
            bluePortraitGradient.setBgImg(liveSettingSkin.getQuality_blue_p().getImg());
        }

        if (liveSettingSkin.getStart() != null) {
            TextView textView = findViewById(R.id.text_start_live);
            if(StringUtil.isNotEmptyOrNull(liveSettingSkin.getStart().getImg())){
                ImageLoaderUtils.loadBitmap(liveSettingSkin.getStart().getImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new StartTextConsumer(this, textView));
            }
        }

        // The tip is shown only when tips have non-empty content. Otherwise it is set INVISIBLE,
        // which keeps its layout space instead of collapsing it.
        TextView textView = findViewById(R.id.tv_tip);
        if(liveSettingSkin.getTips() != null){
            if(StringUtil.isNotEmptyOrNull(liveSettingSkin.getTips().getContent())){
                textView.setText(liveSettingSkin.getTips().getContent());
                textView.setVisibility(View.VISIBLE);
            }
            else{
                textView.setVisibility(View.INVISIBLE);
            }
            if(StringUtil.isNotEmptyOrNull(liveSettingSkin.getTips().getText())){
                textView.setTextColor(StringUtil.parseColorSafe(liveSettingSkin.getTips().getText()));
            }
        }
        else{
            textView.setVisibility(View.INVISIBLE);
        }

        // Redraws the quality buttons so that gradients set above take effect without a new
        // selection.
        refreshQualitySelection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Only id 3 is handled: it hides loading, re-enables the start button and shows the reason
        // as a short toast when one is given. Other ids are ignored.
        if (event.id == 3) {
            dismissLoading();
            startLiveButton.setEnabled(true);
            if (StringUtil.isNotEmptyOrNull(event.reason)) {
                ToastUtil2.showText(AppContextHolder.getContext(), event.reason, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox eventBoxInt) {
        // Only value 1 queues a start. The click itself waits for onResume, so it happens once
        // this activity is in the foreground again.
        if (eventBoxInt.value == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            pendingStartLive = true;
        }
    }

    /**
     * When the matching gradient exists and onlyShowBgImg is true, the skin image loads
     * asynchronously into QualityCheckedImageConsumer or ButtonBackgroundSubscriber. Otherwise the
     * button's built-in text is restored by its id and the checked or normal drawable is set.
     * Example: unchecked simple button with highGradient null gets the
     * ccrlsdk_btn_simple_video_quality text and the normal drawable.
     */
    public final void updateQualityButton(RadioButton button, boolean isChecked, LiveGradientDrawable normalRes, LiveGradientDrawable checkedResId) {
        if (isChecked) {
            if (checkedResId != null && checkedResId.onlyShowBgImg()) {
                ImageLoaderUtils.loadBitmap(checkedResId.getBgImg())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new QualityCheckedImageConsumer(this, button));
            } else {
                if (button.getId() == R.id.btn_simple_video_quality) {
                    simpleQualityButton.setText(ResourceHelper.getString(R.string.ccrlsdk_btn_simple_video_quality));
                } else if (button.getId() == R.id.btn_high_video_quality) {
                    highQualityButton.setText(ResourceHelper.getString(R.string.ccrlsdk_btn_high_video_quality));
                } else if (button.getId() == R.id.btn_original_video_quality) {
                    originalQualityButton.setText(ResourceHelper.getString(R.string.ccrlsdk_btn_original_video_quality));
                }
                button.setBackground(ResourceHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_checked));
            }
        } else {
            if (normalRes != null && normalRes.onlyShowBgImg()) {
                ImageLoaderUtils.loadBitmap(normalRes.getBgImg()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ButtonBackgroundSubscriber(this, button));
            } else {
                if (button.getId() == R.id.btn_simple_video_quality) {
                    simpleQualityButton.setText(ResourceHelper.getString(R.string.ccrlsdk_btn_simple_video_quality));
                } else if (button.getId() == R.id.btn_high_video_quality) {
                    highQualityButton.setText(ResourceHelper.getString(R.string.ccrlsdk_btn_high_video_quality));
                } else if (button.getId() == R.id.btn_original_video_quality) {
                    originalQualityButton.setText(ResourceHelper.getString(R.string.ccrlsdk_btn_original_video_quality));
                }
                button.setBackground(ResourceHelper.getDrawable(R.drawable.ccrlsdk_btn_video_quality_normal));
            }
        }
    }

    /**
     * info is dereferenced without a check, so callers must pass non-null details, as onCreate
     * does. Unlike the event handler, this does not touch the loading indicator.
     */
    public final void updateUserInfo(UserDetailInfo info){
        ImageHelper.showFaceOrImage(this, this.anchorAvatarView, info.pUrl, info.pType);
        anchorNameView.setText(info.nickname);
    }
}
