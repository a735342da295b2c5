/*
 * Builds and drives a full-screen floating settings dialog over an Activity. The constructor puts
 * the layout into a Dialog, finds its views, and registers this object as the click, choice and
 * switch listener. setFeatureConfig then loads the banner image and picks which setting rows
 * appear from the config's FAB menu, and show() applies cutout padding and the version text before
 * showing. User actions become ActionListener callbacks, while switch and quality choices are
 * saved to SettingPrefs or YiKeProperties. Download UI is handed to DownloadProgressBar, whose
 * events are forwarded to the same ActionListener; show() and the banner link cast the Context to
 * Activity.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralmevex.common.utils.ActivityUtils;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.SPUtils;
import com.telderex.config.YiKeConfig;
import com.telderex.entity.AdPage;
import com.telderex.entity.FeatureConfig;
import com.telderex.entity.Setting;
import com.telderex.micro.R;
import com.telderex.micro.activities.WebViewActivity;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.config.PreferenceConfigCenter;
import com.telderex.micro.dialog.SuspendTimeoutDialog;
import com.telderex.micro.view.ChooseView;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.sdk.YiKeProperties;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One object serves as the click, item-select and checked-change listener for every interactive
 * view, so each callback branches on the view id.
 */
public class FloatSettingPanel implements View.OnClickListener, ChooseView.OnItemSelectListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "FloatSettingPanel";
    private Dialog mDialog;
    private Context mContext;
    private View mRootView;
    private RelativeLayout mContentContainer;
    private LinearLayout mFloatContainer;
    private FrameLayout mFullContainer;
    private LinearLayout mFloatSetting;
    private LinearLayout mFloatAdBanner;
    private TextView mSettingRttTv;
    private ImageView mBannerAdImage;
    /**
     * A new dialog is created each time the suspend switch is turned on; the field only holds the
     * most recent one.
     */
    private SuspendTimeoutDialog mSuspendTimeoutDialog;

    private ActionListener mActionListener;

    private Switch mNetSwitch, mSuspendSwitch;
    private ChooseView mQualityChooseView;

    /**
     * Mirrors the persisted "suspend_start" property. It becomes true only after a timeout is
     * chosen in mTimeoutAction, and false when the switch is turned off while it is true.
     */
    private boolean mIsSuspendStart;
    protected DownloadProgressBar mDownloadProgressBar;
    private ImageView mInstallNew;
    private TextView mUserIdTv, mVersionTv, mHelpPrompText;
    /**
     * Counts taps on the version text. mUiHandler resets it to zero 2 seconds after the last tap.
     */
    private int mVersionClickCount;
    private Resources mResource;

    private FeatureConfig mFeatureConfig;
    private SettingPrefs mSettingPrefs;

    /**
     * Read only in show(), so setHasCutout must be called before show() for the padding to take
     * effect.
     */
    private boolean mHasCutout = false;

    /**
     * Used in show() as the width of the padding_left view, in the units the caller passed.
     */
    private int mCutoutHeight = 0;

    /**
     * Everything the panel touches is looked up here once; later methods assume these views exist
     * in the given layout.
     */
    public FloatSettingPanel(Context context, int layoutId, SettingPrefs settingPrefs) {
        mContext = context;
        mSettingPrefs = settingPrefs;
        mDialog = new Dialog(mContext);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layoutId);
        mDialog.setTitle("Hello");
        setDialogTheme(mDialog);
        // The decor view's default padding is cleared so the content reaches the window edges. The
        // decor view also serves as the root for every findViewById, so lookups cover the whole
        // window.
        View decorView = mDialog.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setPadding(0, 0, 0, 0);
        }
        mRootView = decorView;
        mResource = mContext.getResources();
        // Tapping the outer container dismisses the panel (see onClick). Inner containers get
        // listeners too, so taps inside them are consumed and do not fall through to the outer
        // one.
        mRootView.findViewById(R.id.content_container).setOnClickListener(this);
        mContentContainer = mRootView.findViewById(R.id.content_container);
        mContentContainer.setClickable(true);
        mFullContainer = mRootView.findViewById(R.id.full_container);
        if (mFullContainer != null) {
            mFullContainer.setOnClickListener(this);
        }
        mFloatSetting = mRootView.findViewById(R.id.float_setting);
        mFloatSetting.setOnClickListener(this);
        mFloatAdBanner = mRootView.findViewById(R.id.float_ad_banner);
        mFloatAdBanner.setOnClickListener(this);
        mFloatContainer = mRootView.findViewById(R.id.float_container);
        mFloatContainer.setOnClickListener(this);
        mSettingRttTv = mRootView.findViewById(R.id.tv_setting_rtt);
        mBannerAdImage = mRootView.findViewById(R.id.ad_banner_img);
        mBannerAdImage.setOnClickListener(this);

        mNetSwitch = mRootView.findViewById(R.id.net_state_switch);
        // The initial state is set before the listener is attached, so restoring the saved value
        // does not fire onCheckedChanged or notify the host.
        mNetSwitch.setChecked(mSettingPrefs.isNetworkShowEnable());
        mNetSwitch.setOnCheckedChangeListener(this);

        mQualityChooseView = mRootView.findViewById(R.id.quality_choose);
        mQualityChooseView.setItems(Arrays.asList(mResource.getStringArray(R.array.yike_quality_level_values)));
        // Same ordering as the switches: the saved index is applied before the select listener is
        // registered.
        mQualityChooseView.setSelectIndex(mSettingPrefs.getVideoLevel());
        mQualityChooseView.setOnItemSelectListener(this);

        // Suspend state is restored from persisted properties rather than from SettingPrefs.
        mIsSuspendStart = YiKeProperties.getBoolean("suspend_start");
        mSuspendSwitch = mRootView.findViewById(R.id.suspend_switch_button);
        mSuspendSwitch.setChecked(mIsSuspendStart);
        mSuspendSwitch.setOnCheckedChangeListener(this);

        TextView textView = mRootView.findViewById(R.id.tv_download_progress_key);
        // The label depends on the install type. setDownloadText can later replace it with a
        // non-empty string.
        if (YiKeConfig.isOneOrTinkerInstall()) {
            textView.setText(R.string.yike_download_progress_text_one);
        } else {
            textView.setText(R.string.yike_download_progress_text);
        }
        mDownloadProgressBar = mRootView.findViewById(R.id.download_progress_layout);
        // mDownloadListener is an instance field initializer, which runs before this constructor
        // body, so it is already non-null here.
        mDownloadProgressBar.setListener(mDownloadListener);
        mDownloadProgressBar.setRootView(mRootView);

        mInstallNew = mRootView.findViewById(R.id.flag_new);
        mUserIdTv = mRootView.findViewById(R.id.user_id);
        mVersionTv = mRootView.findViewById(R.id.version);
        mVersionTv.setOnClickListener(this);
        mHelpPrompText = mRootView.findViewById(R.id.help_promp_text);
        // The help prompt starts hidden and nothing in this class shows it.
        mHelpPrompText.setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_setting_back).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_setting_back).setOnClickListener(this);
        mRootView.findViewById(R.id.restart_game_click).setOnClickListener(this);
        mRootView.findViewById(R.id.game_multi_instance_click).setOnClickListener(this);
        mRootView.findViewById(R.id.small_window_click).setOnClickListener(this);
        // The debug-only view gets a click handler only in debug builds, so its onClick branch is
        // reachable only there.
        if (GConfig.isDebug()) {
            ((TextView) mRootView.findViewById(R.id.tv_down_now_complete)).setOnClickListener(this);
        }
    }

    /**
     * Top-start gravity, a transparent background and MATCH_PARENT make the dialog cover the whole
     * screen. FLAG_NOT_FOCUSABLE keeps the window from taking input focus away from the Activity,
     * and the system UI flags are copied so the bars stay as the Activity has them.
     */
    private void setDialogTheme(Dialog dialog) {

        dialog.getWindow().setGravity(Gravity.START | Gravity.TOP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(ActivityUtils.getSystemUiVisibility());
        ActivityUtils.googlePEdges(dialog.getWindow());
    }

    public void setOnActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Shown as "ID: " followed by the value, so a null id appears as "ID: null".
     */
    public void setUserId(String userId) {
        mUserIdTv.setText("ID: " + userId);
    }

    public void setHasCutout(boolean hasCutout, int cutoutHeight) {
        mHasCutout = hasCutout;
        mCutoutHeight = cutoutHeight;
    }

    /**
     * Both download updates go straight to the progress bar; the panel keeps no copy.
     */
    public void updateDownloadPercent(float percent) {
        mDownloadProgressBar.setPercent(percent);
    }

    public void updateDownloadInfo(int current, long dSize, long size) {
        mDownloadProgressBar.setDownloadInfo(current, dSize, size);
    }

    /**
     * States 3 and 5 show the new-install flag, 4 hides it, and any other state leaves it as it
     * was. Every state, known or not, is then passed to the progress bar.
     */
    public void onRefreshUI(int state, Bundle bundle) {
        switch (state) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                mInstallNew.setVisibility(View.VISIBLE);
                break;
            case 4:
                mInstallNew.setVisibility(View.GONE);
                break;
            case 5:
                mInstallNew.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        mDownloadProgressBar.onRefreshUI(state, bundle);
    }

    /**
     * The UI state and its parameters live in the progress bar, so callers can read them back to
     * restore a new panel.
     */
    public int getCurrentUiState() {
        return mDownloadProgressBar.getCurrentUiState();
    }

    public Bundle getCurrentUiParam() {
        return mDownloadProgressBar.getCurrentUiParam();
    }

    /**
     * A null or empty text is ignored, so the label chosen in the constructor stays.
     */
    public void setDownloadText(String keyText) {
        TextView textView = mRootView.findViewById(R.id.tv_download_progress_key);
        if (textView != null && !TextUtils.isEmpty(keyText)) {
            textView.setText(keyText);
        }
    }

    /**
     * Builds "<label>: <rtt>ms" and colours only the numeric part. For example, with rtt 120 the
     * span covers "120ms" from the end of "<label>: " and is red because 120 > 100. With rtt 100
     * exactly, the theme text colour is used.
     */
    public void updateStreamInfo(int rtt) {
        String rttStr = rtt + "ms";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mContext.getString(R.string.yike_stream_info_rtt)).append(": ");
        SpannableString spannableString;
        int start = stringBuilder.length();
        int end = start + rttStr.length();
        stringBuilder.append(rttStr);
        spannableString = new SpannableString(stringBuilder.toString());
        int color = rtt > 100 ? Color.RED : mContext.getResources().getColor(R.color.yike_stream_info_text_color);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mSettingRttTv.setText(spannableString);
    }

    public void setNonPauseMode() {
        mDownloadProgressBar.setNonPauseMode();
    }

    /**
     * The config is stored first because bindAd and bindSetting both read mFeatureConfig. A null
     * config is accepted: the banner falls back to the placeholder and the restart/window/multi
     * group is hidden.
     */
    public void setFeatureConfig(FeatureConfig featureConfig) {
        mFeatureConfig = featureConfig;
        bindAd();
        bindSetting();
        mDownloadProgressBar.themeUpdate();
    }

    private void showToastAtLocation(String msg, int x, int y) {

    }

    /**
     * Only SCREEN_ORIENTATION_LANDSCAPE exactly counts as landscape here; other landscape variants
     * skip the cutout padding. For example, hasCutout true with cutoutHeight 80 sets
     * padding_left's width to 80.
     */
    public void show() {
        boolean isLandscape = ((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (mHasCutout && isLandscape) {//横屏并且是刘海屏才适配
            View paddingLeft = mRootView.findViewById(R.id.padding_left);
            if (paddingLeft != null) {
                ViewGroup.LayoutParams layoutParams = paddingLeft.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = mCutoutHeight;
                    paddingLeft.setLayoutParams(layoutParams);
                }
            }
        }
        // The version text is rebuilt on every show. With an app version "1.2" it reads "version:
        // 1.2_<sdk>_<lpsdk>"; if the version name is empty, the app part and its underscore are
        // left out.
        final StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append("version: ");
        String version = PackageUtil.getVersionName(mContext);
        if (!TextUtils.isEmpty(version)) {
            versionBuilder.append(version).append("_");
        }
        versionBuilder.append(YiKeProperties.getString("yike_sdk_version")).append("_");
        versionBuilder.append(YiKeProperties.getString("lpsdk_version"));
        mVersionTv.setText(versionBuilder.toString());
        // INVISIBLE keeps the version text's space in the layout while hiding it.
        mVersionTv.setVisibility(View.INVISIBLE);
        mDialog.show();
    }

    /**
     * Walks FAB, then Menu, then AdPage, stopping at the first null. The image is loaded only when
     * the ad flag is on and the image URL is non-empty; otherwise the loading placeholder is
     * shown.
     */
    private void bindAd() {
        AdPage adpage = (mFeatureConfig == null || mFeatureConfig.getFAB() == null || mFeatureConfig.getFAB().getMenu() == null ?
                null : mFeatureConfig.getFAB().getMenu().getAdPage());
        if (adpage != null && adpage.getAd() && !TextUtils.isEmpty(adpage.getImgURL())) {
            // If building or applying RequestOptions throws any Throwable, the same load is
            // retried with the options chained directly on the request builder.
            try {
                RequestOptions requestOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.yike_ic_loading_bg);
                Glide.with(mContext).load(adpage.getImgURL()).apply(requestOptions).into(mBannerAdImage);
            } catch (Throwable e) {
                Glide.with(mContext).load(adpage.getImgURL()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.yike_ic_loading_bg).into(mBannerAdImage);
            }
        } else {
            mBannerAdImage.setImageResource(R.mipmap.yike_ic_loading_bg);
        }

    }

    /**
     * Each flag in the menu's Setting shows or hides its row. When the Setting is null, those rows
     * keep whatever visibility they already had. Switch tracks are recoloured with the theme
     * colour each time this runs.
     */
    void bindSetting() {
        Setting setting = (mFeatureConfig == null || mFeatureConfig.getFAB() == null || mFeatureConfig.getFAB().getMenu() == null ?
                null : mFeatureConfig.getFAB().getMenu().getSetting());
        if (setting != null) {
            View netStateTitle = mRootView.findViewById(R.id.net_state_title);
            View netStateSwitch = mRootView.findViewById(R.id.net_state_switch);
            updateSwitchThemeColor((Switch) netStateSwitch);
            if (setting.getNetState()) {
                netStateTitle.setVisibility(View.VISIBLE);
                netStateSwitch.setVisibility(View.VISIBLE);
            } else {
                netStateTitle.setVisibility(View.GONE);
                netStateSwitch.setVisibility(View.GONE);
            }
            View suspendTitle = mRootView.findViewById(R.id.suspend_state_title);
            View suspendSwitch = mRootView.findViewById(R.id.suspend_switch_button);
            updateSwitchThemeColor((Switch) suspendSwitch);
            if (setting.getOnHook()) {
                suspendTitle.setVisibility(View.VISIBLE);
                suspendSwitch.setVisibility(View.VISIBLE);
            } else {
                suspendTitle.setVisibility(View.GONE);
                suspendSwitch.setVisibility(View.GONE);
            }
            View qualityLayout = mRootView.findViewById(R.id.quality_layout);
            if (setting.getQualitySelection()) {
                qualityLayout.setVisibility(View.VISIBLE);
            } else {
                qualityLayout.setVisibility(View.GONE);
            }
            View downloadProContainer = mRootView.findViewById(R.id.download_progress_container);
            if (setting.getDownloadProgress()) {
                downloadProContainer.setVisibility(View.VISIBLE);
            } else {
                downloadProContainer.setVisibility(View.GONE);
            }
        }
        // The quality selector is enabled whether or not a Setting is present.
        mQualityChooseView.setEnabled(true);
        View smallWindowLayout = mRootView.findViewById(R.id.small_window_click);
        View restartGameLayout = mRootView.findViewById(R.id.restart_game_click);
        View gameMultiInstanceLayout = mRootView.findViewById(R.id.game_multi_instance_click);
        // Counts how many of the three action cells are enabled. Disabled cells become INVISIBLE
        // rather than GONE, so the remaining cells keep their positions.
        int srmClickCount = 0;
        if (setting != null) {
            if (setting.getRestart()) {
                restartGameLayout.setVisibility(View.VISIBLE);
                srmClickCount++;
            } else {
                restartGameLayout.setVisibility(View.INVISIBLE);
            }
            if (setting.getSmallWindow()) {
                smallWindowLayout.setVisibility(View.VISIBLE);
                srmClickCount++;
            } else {
                smallWindowLayout.setVisibility(View.INVISIBLE);
            }
            if (setting.getMultiClient()) {
                gameMultiInstanceLayout.setVisibility(View.VISIBLE);
                srmClickCount++;
            } else {
                gameMultiInstanceLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Example: restart on, small window and multi-client off gives a count of 1, so the group
        // is shown with one visible cell and two invisible ones. With no Setting the count stays 0
        // and the whole group is GONE.
        View srmLayout = mRootView.findViewById(R.id.srm_layout);//restart small_window multi_client
        srmLayout.setVisibility(srmClickCount > 0 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the checked entry must come
     * before the empty catch-all set; in the other order the unselected track would always win.
     */
    private void updateSwitchThemeColor(Switch s) {
        StateListDrawable trackDrawable = new StateListDrawable();
        trackDrawable.addState(new int[]{android.R.attr.state_checked}, getThemeDrawable());
        trackDrawable.addState(new int[]{}, mContext.getResources().getDrawable(R.drawable.yike_ic_switch_track_unselect));
        s.setTrackDrawable(trackDrawable);
    }

    /**
     * Loads the selected-track shape and fills it with the theme colour from
     * PreferenceConfigCenter. It is cast to GradientDrawable, so that resource must be a shape
     * drawable.
     */
    private Drawable getThemeDrawable() {
        GradientDrawable drawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.yike_ic_switch_track_select);
        drawable.setColor(PreferenceConfigCenter.getThemeColor(mContext));
        return drawable;
    }

    private Drawable getThemeRightDrawable() {
        GradientDrawable drawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.yike_ic_float_right_item_bg);
        drawable.setColor(PreferenceConfigCenter.getThemeColor(mContext));
        return drawable;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * onDismiss fires only when the dialog was actually showing, so repeated calls notify the host
     * at most once per show.
     */
    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
            if (mActionListener != null) {
                mActionListener.onDismiss();
            }
        }
    }

    /**
     * The chosen index is saved to SettingPrefs only when a listener is set, so a choice made
     * without a host is neither reported nor remembered.
     */
    @Override
    public void onItemSelect(View view, int index) {
        if (view.getId() == R.id.quality_choose) {
            if (mActionListener != null) {
                mActionListener.onVideoLevel(index);
                mSettingPrefs.setVideoLevel(index);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        LogUtil.d(TAG, "onClick getId: " + v.getId() + ", getTag: " + v.getTag());
        int id = v.getId();
        if (id == R.id.content_container || id == R.id.full_container) {
            dismiss();
        } else if (id == R.id.version) {
            // Each tap restarts a 2-second reset timer. Six taps with less than 2 seconds between
            // them push the count past 5 and persist "log_terminal" as true; pausing longer lets
            // the handler reset the count to zero.
            mVersionClickCount++;
            if (mVersionClickCount > 5) {
                SPUtils.getInstance().put("log_terminal", true);
            }
            mUiHandler.removeMessages(1);
            mUiHandler.sendEmptyMessageDelayed(1, 2000);
        }
        else if (id == R.id.ad_banner_img) {
            // Uses the same null-safe walk as bindAd, read at tap time so it reflects the latest
            // config.
            AdPage adpage = null;
            if (mFeatureConfig != null && mFeatureConfig.getFAB() != null && mFeatureConfig.getFAB().getMenu() != null) {
                adpage = mFeatureConfig.getFAB().getMenu().getAdPage();
            }
            if (adpage != null && adpage.getAd() && !TextUtils.isEmpty(adpage.getLinkURL())) {
                Pattern urlPattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\\\/])+$");
                Matcher matcher = urlPattern.matcher(adpage.getLinkURL());
                if (matcher.matches()) {
                    // With the native-browser flag, an ACTION_VIEW intent hands the URL to the
                    // system; otherwise the URL is passed as data to the in-app WebViewActivity.
                    if (adpage.isNativebrowser()) {
                        Uri uri = Uri.parse(adpage.getLinkURL());
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        ((Activity) mContext).startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.setData(Uri.parse(adpage.getLinkURL()));
                        ((Activity) mContext).startActivity(intent);
                    }
                }

            }

        } else if (id == R.id.restart_game_click) {
            // Restart leaves the panel open, while the multi-instance and small-window actions
            // below also dismiss it.
            if (mActionListener != null) {
                mActionListener.onRequestRestartGame();
            }
        } else if (id == R.id.game_multi_instance_click) {

            if (mActionListener != null) {
                mActionListener.onRequestMulti();
            }
            dismiss();
        } else if (id == R.id.small_window_click) {
            if (mActionListener != null) {
                mActionListener.onRequestWindow();
            }
            dismiss();
        } else if (id == R.id.tv_down_now_complete) {
            if (mActionListener != null) {
                mActionListener.onRequestDownNowComplete();
            }
        } else if (id == R.id.iv_setting_back
                || id == R.id.tv_setting_back) {
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on commits nothing yet; it opens the timeout dialog, and the state is
        // saved only in mTimeoutAction.onTimeout.
        if (buttonView.getId() == R.id.suspend_switch_button) {
            if (isChecked) {
                mSuspendTimeoutDialog = new SuspendTimeoutDialog(mContext);
                mSuspendTimeoutDialog.setTimeoutAction(mTimeoutAction);
                mSuspendTimeoutDialog.show();
            } else {
                // Turning the switch off acts only while suspend is started. When onCanceled
                // unchecks the switch, this path runs again with mIsSuspendStart false and does
                // nothing.
                if (mIsSuspendStart) {
                    if (mActionListener != null) {
                        mActionListener.onSuspendCanceled();
                    }
                    mIsSuspendStart = false;
                    YiKeProperties.putBoolean("suspend_start", false);
                }
            }
        } else if (buttonView.getId() == R.id.net_state_switch) {
            if (mActionListener != null) {
                // The host receives the inverse of the switch state, while SettingPrefs stores the
                // switch state itself. Both happen only when a listener is set.
                mActionListener.onNetStateChanged(!isChecked);
                mSettingPrefs.setNetworkShowEnable(isChecked);
            }
        }
    }

    /**
     * Reflects the persisted suspend flag loaded in the constructor and updated by the switch and
     * timeout callbacks.
     */
    public boolean isSuspendStart() {
        return mIsSuspendStart;
    }

    private static int suspendTime2Index(int suspendTime) {
        switch (suspendTime) {
            case 30 * 60:
                return 0;
            case 60 * 60:
                return 1;
            case 3 * 60 * 60:
                return 2;
            case 6 * 60 * 60:
                return 3;
            default:
                return 1;
        }
    }

    private static int index2SuspendTimeout(int index) {
        switch (index) {
            case 0:
                return 30 * 60;
            case 1:
                return 60 * 60;
            case 2:
                return 3 * 60 * 60;
            case 3:
                return 6 * 60 * 60;
            default:
                return 60 * 60;
        }
    }

    /**
     * Host callbacks. The restart-app, install, local-APK, download pause/resume and clear calls
     * arrive through mDownloadListener, not through this panel's views.
     */
    public interface ActionListener {
        void onRequestRestartApp();

        void onRequestRestartGame();

        void onRequestMulti();

        void onRequestWindow();

        void onRequestInstall();

        void onRequestLocalApk();

        void onSuspendTimeoutSet(int seconds);

        void onNetStateChanged(boolean isShowNetImg);

        void onSuspendCanceled();

        void onVideoLevel(int index);

        void onDismiss();

        void onDownloadPause();

        void onDownloadResume();

        void onRequestDownNowComplete();

        void onGoClear();
    }

    /**
     * Receives the result of the timeout dialog opened when the suspend switch is turned on.
     */
    private SuspendTimeoutDialog.TimeoutAction mTimeoutAction = new SuspendTimeoutDialog.TimeoutAction() {
        @Override
        public void onTimeout(int time) {
            // The timeout is reported to the host and saved as "suspendTimeout" only when a
            // listener exists, but the started flag is set and persisted in every case.
            if (mActionListener != null) {
                mActionListener.onSuspendTimeoutSet(time);
                YiKeProperties.putInt("suspendTimeout", time);
            }
            mIsSuspendStart = true;
            YiKeProperties.putBoolean("suspend_start", true);
        }

        @Override
        public void onCanceled() {
            // Cancelling unchecks the switch only if suspend was not already running, so the UI
            // again matches the stored state.
            if (!mIsSuspendStart) {
                mSuspendSwitch.setChecked(false);
            }
        }
    };

    /**
     * The no-Looper Handler constructor binds to the current thread's Looper, so the panel must be
     * created on a Looper thread such as the UI thread. Message 1 resets the version tap count,
     * and every message is reported as handled.
     */
    private Handler mUiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mVersionClickCount = 0;
                    break;
            }
            return true;
        }
    });

    /**
     * Forwards each progress-bar event to the matching ActionListener method; events are dropped
     * while no listener is set.
     */
    private DownloadProgressBar.Listener mDownloadListener = new DownloadProgressBar.Listener() {
        @Override
        public void onPause() {
            if (mActionListener != null) {
                mActionListener.onDownloadPause();
            }
        }

        @Override
        public void onResume() {
            if (mActionListener != null) {
                mActionListener.onDownloadResume();
            }
        }

        @Override
        public void onToInstall() {
            if (mActionListener != null) {
                mActionListener.onRequestInstall();
            }
        }

        @Override
        public void onToLocalApk() {
            if (mActionListener != null) {
                mActionListener.onRequestLocalApk();
            }
        }

        @Override
        public void onRestart() {
            if (mActionListener != null) {
                mActionListener.onRequestRestartApp();
            }
        }

        @Override
        public void onGoClear() {
            if (mActionListener != null) {
                mActionListener.onGoClear();
            }
        }
    };
}
