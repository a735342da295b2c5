/*
 * Shows the setup dialog a streamer sees before a live broadcast starts: avatar and nickname, an
 * optional banner, three video-quality radio buttons and a start button. show() stores the game
 * type and name in the fragment arguments, and onViewCreated reads them back, binds the views,
 * applies any cached skin, asks for a fresh one and draws the quality buttons from the quality
 * field. applySkin fills six gradient drawables that updateQualitySelection reads, so
 * updateQualitySelection has to run after them to pick up skinned backgrounds. Main-thread
 * EventBus handlers refresh user info, undo the waiting state after a failed start, or arm a
 * replayed start click for the next onResume.
 */
package com.netease.ccrlsdk.live.fragment;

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

import meltefen.AppContextHolder;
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
import meltefen.LiveQualityCheckListener;
import meltefen.LiveQualityLoadCallback;
import meltefen.LiveSettingDialogCallback;
import meltefen.RoomRelativeBackgroundSubscriber;
import meltefen.RelativeBackgroundSubscriber;
import meltefen.LinearBackgroundSubscriber;
import meltefen.CheckedButtonBackgroundSubscriber;
import meltefen.NormalButtonBackgroundSubscriber;
import meltefen.GameInfoCallback;
import meltefen.BackgroundBitmapSubscriber;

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

/**
 * The fragment is its own click listener, so one onClick dispatches by view id for the avatar,
 * nickname, banner and start button.
 */
public class LiveSettingDialogFragment extends BaseSDKDialogFragment implements View.OnClickListener {

    /**
     * View fields are null until onViewCreated binds them, so nothing may touch them earlier.
     */
    public CircleImageView avatarView;
    public TextView nicknameView;
    public ImageView bannerView;

    public RoundRectFrameLayout startLiveButton;

    public RadioGroup qualityGroup;
    public RadioButton simpleQualityButton;
    public RadioButton highQualityButton;
    public RadioButton originalQualityButton;

    /**
     * These argument keys are shared by show() and onViewCreated; renaming one side alone makes
     * the other read null.
     */
    public static String gameTypeKey = "gameType";
    public static String gameNameKey = "gameName";

    public String gameType;
    public String gameName;
    /**
     * Clicks on the banner do nothing while bannerUrl is null or empty.
     */
    public String bannerUrl;
    public String bannerTitle = "";
    /**
     * Seeded from the saved default in onViewCreated and written back as the new default when the
     * start button is clicked.
     */
    public LiveInfoManager.LiveQuality quality;

    /**
     * Set by an IntBox event with value 1 and consumed once by the next onResume, which replays
     * the start click.
     */
    public boolean realNameSuccess = false;


    /**
     * Each drawable stays null until applySkin sees the matching skin section; the P variants are
     * the checked backgrounds. Pairing in updateQualitySelection: high and highP go to the simple
     * button, super and superP to the high button, blue and blueP to the original button.
     */
    public LiveGradientDrawable highPDrawable = null;
    public LiveGradientDrawable highDrawable = null;
    public LiveGradientDrawable superPDrawable = null;
    public LiveGradientDrawable superDrawable = null;
    public LiveGradientDrawable bluePDrawable = null;
    public LiveGradientDrawable blueDrawable = null;

    /**
     * Static accessors let code that holds an instance read or write these fields; each setter
     * returns the value it assigned.
     */
    public static LiveInfoManager.LiveQuality setQuality(LiveSettingDialogFragment fragment, LiveInfoManager.LiveQuality quality) {
        fragment.quality = quality;
        return quality;
    }

    public static LiveGradientDrawable getBluePDrawable(LiveSettingDialogFragment fragment) {
        return fragment.bluePDrawable;
    }

    public static RoundRectFrameLayout getStartLiveButton(LiveSettingDialogFragment fragment) {
        return fragment.startLiveButton;
    }

    public static ImageView getBannerView(LiveSettingDialogFragment fragment) {
        return fragment.bannerView;
    }

    public static String getBannerUrl(LiveSettingDialogFragment fragment) {
        return fragment.bannerUrl;
    }

    public static LiveGradientDrawable getHighDrawable(LiveSettingDialogFragment fragment) {
        return fragment.highDrawable;
    }

    public static LiveGradientDrawable getHighPDrawable(LiveSettingDialogFragment fragment) {
        return fragment.highPDrawable;
    }

    public static RadioButton getHighQualityButton(LiveSettingDialogFragment fragment) {
        return fragment.highQualityButton;
    }

    public static LiveGradientDrawable getSuperDrawable(LiveSettingDialogFragment fragment) {
        return fragment.superDrawable;
    }

    public static LiveGradientDrawable getSuperPDrawable(LiveSettingDialogFragment fragment) {
        return fragment.superPDrawable;
    }

    public static RadioButton getOriginalQualityButton(LiveSettingDialogFragment fragment) {
        return fragment.originalQualityButton;
    }

    public static LiveGradientDrawable getBlueDrawable(LiveSettingDialogFragment fragment) {
        return fragment.blueDrawable;
    }

    public static RadioButton getSimpleQualityButton(LiveSettingDialogFragment fragment) {
        return fragment.simpleQualityButton;
    }

    public static String setBannerTitle(LiveSettingDialogFragment fragment, String bannerTitle) {
        fragment.bannerTitle = bannerTitle;
        return bannerTitle;
    }

    public static void applySkinFor(LiveSettingDialogFragment fragment, LiveSettingSkinModel skinModel) {
        fragment.applySkin(skinModel);
    }

    public static String setBannerUrl(LiveSettingDialogFragment fragment, String bannerUrl) {
        fragment.bannerUrl = bannerUrl;
        return bannerUrl;
    }

    public static void updateQualityButtonFor(LiveSettingDialogFragment fragment, RadioButton button, boolean isChecked,
            LiveGradientDrawable liveGradientDrawable, LiveGradientDrawable liveGradientDrawablePressed) {
        fragment.updateQualityButton(button, isChecked, liveGradientDrawable, liveGradientDrawablePressed);
    }

    /**
     * Needs a current activity to host the dialog; without one it shows only a failure toast. A
     * null or blank gameType is accepted here and rejected later, when start is clicked.
     */
    public static void show(String gameType, String gameName) {

        if (AppContextHolder.getCurrentActivity() != null) {

            LiveSettingDialogFragment fragment = new LiveSettingDialogFragment();

            Bundle args = new Bundle();
            args.putString(gameTypeKey, gameType);
            args.putString(gameNameKey, gameName);
            fragment.setArguments(args);
            CcUtils.showFragmentSafely(AppContextHolder.getCurrentActivity(), AppContextHolder.getCurrentActivity().getFragmentManager(), fragment);
        } else {
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_show_dialog_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 检查录屏权限
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to ScreenCaptureManager after the base class has handled it.
        ScreenCaptureManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.img_anchor_avator && id != R.id.tv_anchor_name) {
            // A banner click with no URL fails both branches and is ignored.
            if (id == R.id.img_banner && StringUtil.isNotEmptyOrNull(bannerUrl)) {
                LiveEndConfig.openWebPage(bannerUrl, bannerTitle);
            } else if (id == R.id.btn_start_live) {
                // A blank gameType stops before the quality is saved and before any start attempt.
                if (StringUtil.isBlankOrNull(gameType)) {
                    ToastUtil2.showText(AppContextHolder.getContext(), "gameType不能为空", Toast.LENGTH_LONG);
                    return;
                }
                // Saving the choice first means the next dialog reads it back in onViewCreated and
                // opens with the same button checked.
                AppConfig.setDefaultLiveQuality(quality);
                CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
                // A new LiveStartChain is built for each click, and the callback is given this
                // fragment.
                LiveStartChain liveStartChain = new LiveStartChain();
                liveStartChain.startLive(this, gameType, gameName, quality, new LiveSettingDialogCallback(this));
            }
        } else {
            LiveEndConfig.showUserInfo("from_setting_activity", 2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's event subscriptions so no onEvent handler runs against a destroyed
        // view.
        ResourceHelper.unregisterEvents(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailHolder userDetailEvent) {
        CLog.i("LiveSettingDialogFragment", "获取用户数据成功，刷新数据", true);
        UserDetailInfo userInfo = userDetailEvent.userInfo;
        // A null userInfo is ignored, so the loading state stays until a later event carries data.
        if (userInfo != null) {
            updateUserInfo(userInfo);
            dismissLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached user detail, loading stays visible until a UserDetailHolder event
        // delivers the profile.
        if (UserInfoController.getInstance().userDetail == null) {
            showLoading("");
        } else {
            updateUserInfo(UserInfoController.getInstance().userDetail);
        }
        if (realNameSuccess) {
            // The flag is cleared before the click so one event replays exactly one start; the
            // button is re-enabled first in case an earlier attempt disabled it.
            realNameSuccess = false;
            // startLiveButton is null if onResume runs before the view has been created.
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
        // Quality must be read here, before updateQualitySelection runs further down.
        quality = AppConfig.getDefaultLiveQuality();
        // getArguments() is null unless the fragment was built through show(), which would throw
        // here.
        gameType = getArguments().getString(gameTypeKey);
        gameName = getArguments().getString(gameNameKey);
        initTopBar("");
        avatarView = (CircleImageView) findViewById(R.id.img_anchor_avator);
        nicknameView = (TextView) findViewById(R.id.tv_anchor_name);
        bannerView = (ImageView) findViewById(R.id.img_banner);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        bannerView.setOnClickListener(this);
        startLiveButton = (RoundRectFrameLayout) findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);
        CcUtils.setViewVisibility(topBackButton, View.GONE);

        qualityGroup = (RadioGroup) findViewById(R.id.rg_video_quality);

        simpleQualityButton = (RadioButton) findViewById(R.id.btn_simple_video_quality);
        highQualityButton = (RadioButton) findViewById(R.id.btn_high_video_quality);
        originalQualityButton = (RadioButton) findViewById(R.id.btn_original_video_quality);
        LiveSettingSkinModel skinModel;
        // A cached skin is applied at once so the first frame is already styled; loadSkin then
        // fetches a fresh one.
        if ((skinModel = LiveInfoLoader.getInstance().getSkinModel()) != null) {
            applySkin(skinModel);
        }

        LiveInfoLoader.getInstance().loadSkin(new LiveQualityLoadCallback(this));

        // Runs even without a skin: null drawables make every button fall back to the built-in
        // checked or normal background.
        updateQualitySelection();

        // The listener is attached after the initial check() so that programmatic selection does
        // not fire it; later applySkin calls run check() with the listener already attached.
        qualityGroup.setOnCheckedChangeListener(new LiveQualityCheckListener(this));

        // 请求游戏信息
        CcUtils.requestGameInfo(gameType, new GameInfoCallback(this));
    }


    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_live_setting;
    }

    @Override
    public void closeDialog() {
        handleClose();
    }

    /**
     * Every skin section is optional, and a missing one leaves the matching view as it was. Images
     * load asynchronously and reach their subscribers on the main thread, so they may arrive after
     * this method returns.
     */
    public final void applySkin(LiveSettingSkinModel skinModel) {
        if (skinModel == null) {
            return;
        }
        if (skinModel.getHeader() != null) {
            if (StringUtil.isNotEmptyOrNull(skinModel.getHeader().getImg())) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_common_top);
                // The bitmap is observed on the main thread because the subscriber receives a view
                // of this fragment.
                ImageLoaderUtils.loadBitmap(skinModel.getHeader().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new RoomRelativeBackgroundSubscriber(this, layout));
            }
        }
        if (skinModel.getBody() != null) {
            if (StringUtil.isNotEmptyOrNull(skinModel.getBody().getImg())) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.center_body_layout);
                ImageLoaderUtils.loadBitmap(skinModel.getBody().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new RelativeBackgroundSubscriber(this, layout));
            }
        }

        if (skinModel.getClose() != null) {
            if (StringUtil.isNotEmptyOrNull(skinModel.getClose().getImg())) {
                // The built-in close drawable is used as the placeholder while the skinned image
                // loads.
                ImageLoaderUtils.displayImageWithPlaceholder((ImageView) findViewById(R.id.ccrlsdk_btn_topother), skinModel.getClose().getImg(), R.drawable.ccrlsdk_btn_close);
            }
        }


        if (skinModel.getUser() != null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.ll_anchor_msg);
            if (StringUtil.isNotEmptyOrNull(skinModel.getUser().getImg())) {
                ImageLoaderUtils.loadBitmap(skinModel.getUser().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new LinearBackgroundSubscriber(this, layout));
            }

            if (StringUtil.isNotEmptyOrNull(skinModel.getUser().getText())) {
                // The nickname color is taken from the skin text string through parseColorSafe.
                nicknameView.setTextColor(StringUtil.parseColorSafe(skinModel.getUser().getText()));
            }
        }

        if (skinModel.getQuality_high() != null) {
            // A fresh drawable replaces the old one only when the section is present; otherwise
            // the previous value, possibly null, is kept.
            highDrawable = new LiveGradientDrawable();
            highDrawable.setBgImg(skinModel.getQuality_high().getImg());
        }

        if (skinModel.getQuality_high_p() != null) {
            highPDrawable = new LiveGradientDrawable();
            highPDrawable.setBgImg(skinModel.getQuality_high_p().getImg());
        }

        if (skinModel.getQuality_super() != null) {
            superDrawable = new LiveGradientDrawable();
            superDrawable.setBgImg(skinModel.getQuality_super().getImg());
        }

        if (skinModel.getQuality_super_p() != null) {
            superPDrawable = new LiveGradientDrawable();
            superPDrawable.setBgImg(skinModel.getQuality_super_p().getImg());
        }

        if (skinModel.getQuality_blue() != null) {
            blueDrawable = new LiveGradientDrawable();
            blueDrawable.setBgImg(skinModel.getQuality_blue().getImg());
        }

        if (skinModel.getQuality_blue_p() != null) {
            bluePDrawable = new LiveGradientDrawable();
            bluePDrawable.setBgImg(skinModel.getQuality_blue_p().getImg());
        }

        //修改start_live背景
        if (skinModel.getStart() != null) {
            TextView start_live_btn = (TextView) findViewById(R.id.text_start_live);
            if (StringUtil.isNotEmptyOrNull(skinModel.getStart().getImg())) {
                ImageLoaderUtils.loadBitmap(skinModel.getStart().getImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new BackgroundBitmapSubscriber(this, start_live_btn));
            }
        }


        // INVISIBLE, not GONE, hides the tip but keeps its space in the layout.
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

        // Redraws the quality buttons so the drawables just replaced take effect.
        updateQualitySelection();
    }

    public final void updateUserInfo(UserDetailInfo userInfo) {
        ImageHelper.showFaceOrImage(getActivity(), avatarView, userInfo.pUrl, userInfo.pType);
        nicknameView.setText(userInfo.nickname);
    }

    /**
     * Maps the quality to one checked button. Example: LIVE_QUALITY_ULTRA checks
     * btn_high_video_quality, gives highQualityButton the checked look from superDrawable and
     * superPDrawable, and draws the simple and original buttons as normal. Any other value, null
     * included, leaves the group and the buttons as they were.
     */
    public final void updateQualitySelection() {

        if (quality == LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH) {
            qualityGroup.check(R.id.btn_simple_video_quality);
            updateQualityButton(simpleQualityButton, true, highDrawable, highPDrawable);
            updateQualityButton(highQualityButton, false, superDrawable, superPDrawable);
            updateQualityButton(originalQualityButton, false, blueDrawable, bluePDrawable);
        } else if (quality == LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA) {
            qualityGroup.check(R.id.btn_high_video_quality);
            updateQualityButton(simpleQualityButton, false, highDrawable, highPDrawable);
            updateQualityButton(highQualityButton, true, superDrawable, superPDrawable);
            updateQualityButton(originalQualityButton, false, blueDrawable, bluePDrawable);
        } else if (quality == LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY) {
            qualityGroup.check(R.id.btn_original_video_quality);
            updateQualityButton(simpleQualityButton, false, highDrawable, highPDrawable);
            updateQualityButton(highQualityButton, false, superDrawable, superPDrawable);
            updateQualityButton(originalQualityButton, true, blueDrawable, bluePDrawable);
        }
    }

    /**
     * For the checked state it uses the pressed drawable, and for the normal state the plain one.
     */
    public final void updateQualityButton(RadioButton button, boolean isChecked, LiveGradientDrawable liveGradientDrawable, LiveGradientDrawable liveGradientDrawablePressed) {
        if (isChecked) {
            // The skin image is used only when the drawable exists and reports onlyShowBgImg; the
            // bitmap then loads asynchronously into a subscriber that holds this button.
            if (liveGradientDrawablePressed != null && liveGradientDrawablePressed.onlyShowBgImg()) {
                ImageLoaderUtils.loadBitmap(liveGradientDrawablePressed.getBgImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new CheckedButtonBackgroundSubscriber(this, button));
            } else {
                // The fallback restores the default label on the field whose id matches the
                // button, then sets the built-in checked background.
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
            // Same choice for the unchecked state, using the plain drawable and the built-in
            // normal background.
            if (liveGradientDrawable != null && liveGradientDrawable.onlyShowBgImg()) {
                ImageLoaderUtils.loadBitmap(liveGradientDrawable.getBgImg()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new NormalButtonBackgroundSubscriber(this, button));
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveChainEvent event) {
        // Only events with id 3 are handled: loading is closed, the start button is re-enabled,
        // and a non-empty reason is shown as a toast.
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
        // Any value other than 1 is ignored; the flag takes effect at the next onResume.
        if (event.value == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            realNameSuccess = true;
        }
    }
}
