/*
 * Builds and drives a singleton in-game side panel, shown as a PopupWindow over the current
 * activity. It has three tab panels: base settings (network display, picture quality, download and
 * install, push), idle-hook durations, and multi-instance management, plus promotion slots, a
 * cloud ID line and a remaining-time line. show inflates a fresh content view, fills each panel
 * from GameConfig and SharedPreferences values, opens the first tab that survives the feature
 * switches, dims the activity window and places the popup by orientation. User actions go to
 * OnInfoPopListener, which every handler casts to CloudGameActivity.InfoPopCallback. Progress,
 * speed and patch events arrive later through the public receive methods, which update the last
 * created window only while it is showing.
 */
package com.valtetor.cloud.game.widget.info_pop;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import lib.common.android.util.EventReporter;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.cloud.game.base.stats.StatisticsReporter;
import com.valtetor.cloud.game.manager.PromotionManager;
import c.i.a.a.e.SpeedUpManager;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import c.i.a.a.h.DownloadController;
import com.valtetor.cloud.game.utils.UidStore;
import com.valtetor.cloud.game.utils.DownloadHelper;
import com.valtetor.cloud.game.utils.IntentUtils;
import com.valtetor.cloud.game.utils.MultiOpenManager;
import c.i.a.a.l.a.OnInfoPopListener;
import c.i.a.a.l.b.MultiOpenGameAdapter;
import c.i.a.a.l.b.OnItemActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;
import com.valtetor.cloud.game.ui.CloudGameActivity;
import com.valtetor.cloud.game.widget.CloseGameDialog;
import com.valtetor.cloud.game.widget.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single instance keeps its fields across showings, so the tab, the per-UID quality choices
 * and the download percent outlive any one popup window.
 */
public class InfoNewPopUtils {

  /**
   * Tab identifiers; the field tab may also be null when no panel is available.
   */
  public enum PopupTab {
    BASE,
    HOOKING,
    MULTI_OPEN,
  }

  /**
   * Maps a game UID, as returned by GameConfig.getUid, to the id of the quality last chosen for
   * it; with no entry, updateQualityOptions falls back to the quality whose defaultChoice is "1".
   */
  private Map<String, String> selectedQualities = new HashMap<>();
  /**
   * Set while a quality request is being handed to the listener; tile clicks are ignored until it
   * is cleared here or by selectQuality.
   */
  private boolean qualitySwitching = false;
  /**
   * Replaced on each show; null until the first call, which the receive methods and selectQuality
   * check before touching its content view.
   */
  private PopupWindow popupWindow;


  /**
   * Current tab; written by updateTabVisibility, reset to BASE in show and read by selectTab to
   * skip re-selecting the open tab.
   */
  private PopupTab tab = PopupTab.BASE;

  /**
   * Last known download percent, 0 to 100; kept while the popup is hidden so the next show can
   * display it, and a value of 0 makes updateDownloadFunctions estimate it from the file on disk.
   */
  private int downloadProgress = 0;

  private InfoNewPopUtils() {}

  /**
   * Returns the one shared instance, created the first time SingletonHolder is loaded.
   */
  public static InfoNewPopUtils getInstance() {
    return SingletonHolder.get();
  }

  private static final class SingletonHolder {
    private static final InfoNewPopUtils INSTANCE = new InfoNewPopUtils();

    public static InfoNewPopUtils get() {
      return INSTANCE;
    }
  }

  /**
   * Builds and shows the panel. noSpace hides the download block, qualities feeds the quality
   * grid, enterTime is the millisecond timestamp used for remaining play time, and listener
   * receives user actions. Panels are filled before updateTabVisibility runs, so the tab fallbacks
   * chosen while filling them decide which panel opens.
   */
  public void show(
    Activity activity,
    boolean noSpace,
    List<ResolutionInfo> qualities,
    long enterTime,
    OnInfoPopListener listener) {
    // A new PopupWindow is created for each call while none is showing, so it is bound to the
    // current activity rather than an earlier one.
    if (popupWindow == null) {
      // Registration with EventReporter happens once, on the first call, since popupWindow is null
      // only then.
      EventReporter.register(this);
    } else if (popupWindow.isShowing()) {
      // Returns without rebuilding while the popup is still open, so a second call keeps the
      // current content.
      return;
    }
    // Assigned before any panel is built, because selectQuality, called while the quality grid is
    // filled, finds tiles through popupWindow.getContentView.
    popupWindow = new PopupWindow(activity);

    View popInfo = View.inflate(activity, R.layout.partial_co_loading_info_new, null);
    popupWindow.setContentView(popInfo);

    // The scv views are tab headers; the matching fun views hold the panel contents that
    // updateTabVisibility shows and hides.
    View scvBase = popInfo.findViewById(R.id.scvBase);
    View scvPip = popInfo.findViewById(R.id.scvPip);
    View scvHooking = popInfo.findViewById(R.id.scvHooking);
    View scvMultiOpen = popInfo.findViewById(R.id.scvMultiOpen);

    // 推广位置
    LinearLayout llFunTextPromote = popInfo.findViewById(R.id.llFunTextPromote);
    ImageView ivCategoryImagePromote = popInfo.findViewById(R.id.ivCategoryImagePromote);
    View flFunPromote = popInfo.findViewById(R.id.flFunPromote);

    TextView tvCid = popInfo.findViewById(R.id.tvCid);
    View llRemindTime = popInfo.findViewById(R.id.llRemindTime);

    scvBase.setOnClickListener(v -> selectTab(PopupTab.BASE, popInfo));
    // Picture in picture is an action rather than a tab, so its header only forwards the click and
    // leaves the tab unchanged.
    scvPip.setOnClickListener(
      v -> {
        if (listener != null) {
          ((CloudGameActivity.InfoPopCallback) listener).onPipClick();
        }
      });

    scvHooking.setOnClickListener(v -> selectTab(PopupTab.HOOKING, popInfo));

    scvMultiOpen.setOnClickListener(v -> selectTab(PopupTab.MULTI_OPEN, popInfo));

    // Starting value for a fallback chain: updateBaseFunctions may move it to HOOKING, the hooking
    // check below to MULTI_OPEN, and the multi-open check to null.
    tab = PopupTab.BASE;

    //画中画
    updatePipVisibility(activity, scvPip);

    // Read once and passed on, so the hooking header and the remaining-time line agree on whether
    // multi-instance mode is on.
    boolean multiOpenOpen = SPUtils.getInstance().getBoolean("sp_multi_open_switch", false);
    // 基础功能（网络，清晰度等）
    updateBaseFunctions(popInfo, noSpace, qualities, listener);
    //挂机功能
    if (!multiOpenOpen && GameConfig.getInstance().isOnHookEnabled()) {
      // Hook durations are built only when multi-instance mode is off; the multi-open toggle
      // rebuilds them when the mode is turned off later.
      showOnHookTimes(popInfo);
    } else {
      scvHooking.setVisibility(View.GONE);
      // Example: with base, hooking and multi-open all unavailable, tab goes from BASE to HOOKING
      // in updateBaseFunctions, to MULTI_OPEN here, then to null below, and no panel is shown.
      if (tab == PopupTab.HOOKING) {
        tab = PopupTab.MULTI_OPEN;
      }
    }

    //多开
    if (!GameConfig.getInstance().isMultiOpenEnabled()) {
      scvMultiOpen.setVisibility(View.GONE);
      if (tab == PopupTab.MULTI_OPEN) {
        tab = null;
      }
    } else {
      updateMultiOpenPanel(activity, popInfo, listener);
    }

    // Writes tab again and hides all three panels before showing the chosen one; a null tab leaves
    // every panel hidden and skips header selection.
    updateTabVisibility(popInfo, tab);
    if (tab != null) {
      refreshTabSelection(popInfo);
    }

    // 推广位置
    updateTextPromote(activity, llFunTextPromote, listener);
    // Each promotion area hides itself when GameConfig offers nothing showable for it.
    updateCategoryPromote(activity, ivCategoryImagePromote, listener);
    updateFunPromote(activity, flFunPromote, listener);
    // 推广位置-end

    if (!GameConfig.getInstance().isShowCid()) {
      // INVISIBLE rather than GONE keeps the space of the ID line in the layout.
      tvCid.setVisibility(View.INVISIBLE);
    } else {
      tvCid.setVisibility(View.VISIBLE);
      String cid = String.format("CID: %s", HmcpManager.getInstance().getCloudId());
      tvCid.setText(cid);
      tvCid.setAlpha(0.4f);
    }

    //付费剩余时间或挂机时长
    updateRemindTime(activity, llRemindTime, multiOpenOpen, enterTime);

    // Touches outside the popup dismiss it, which runs the dismiss listener below.
    popupWindow.setOutsideTouchable(true);
    // 设置背景透明度
    setWindowAlpha(activity, 0.3f);
    // Dismissal by any path, including dismiss(), restores full window opacity and notifies the
    // listener.
    popupWindow.setOnDismissListener(
      new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
          // 恢复透明度
          setWindowAlpha(activity, 1f);
          if (listener != null) {
            ((CloudGameActivity.InfoPopCallback) listener).onPopDismiss();
          }
        }
      });

    // An empty BitmapDrawable gives the window a non-null background, which older PopupWindow
    // versions need before outside touches dismiss it.
    popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));

    // Only the exact SCREEN_ORIENTATION_LANDSCAPE request counts as landscape; other values, such
    // as sensor landscape, take the portrait branch and get a 480 dp tall sheet at the bottom.
    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      // Landscape: a 480 dp wide panel spanning the full height, anchored at the start edge and
      // centered vertically.
      popupWindow.setWidth(SizeUtils.dp2px(480.0F));
      popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      popupWindow.showAtLocation(
        activity.getWindow().getDecorView(), Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);

    } else {
      popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      popupWindow.setHeight(SizeUtils.dp2px(480.0F));
      popupWindow.showAtLocation(
        activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
  }

  /** 画中画 */
  private void updatePipVisibility(Activity activity, View scvPip) {
    // The header shows only when the config flag is on and the device supports picture in picture;
    // otherwise it is removed from the layout.
    if (GameConfig.getInstance().isPipEnabled() && IntentUtils.isPipSupported(activity)) {
      scvPip.setVisibility(View.VISIBLE);
    } else {
      scvPip.setVisibility(View.GONE);
    }
  }

  /**
   * Shows either the remaining paid play time or the idle-hook limit in minutes, chosen by the
   * unlimited-play flag; the line stays hidden when neither case applies.
   */
  private void updateRemindTime(
    Activity activity, View llRemindTime, boolean multiOpenOpen, long enterTime) {
    // Hidden first so every branch that does not show it leaves it hidden, including a negative
    // remaining time.
    llRemindTime.setVisibility(View.GONE);

    // 0 selects the paid branch; any other value is treated as unlimited play.
    int isUnLimitedPlayTime = GameConfig.getInstance().getUnlimitedPlayTime();
    TextView tvRemindTimeTitle = llRemindTime.findViewById(R.id.tvRemindTitle);
    TextView tvRemindTime = llRemindTime.findViewById(R.id.tvRemindTime);
    if (isUnLimitedPlayTime == 0) { // 付费游戏

      // Example: a limit of 1,800,000 ms entered 600,000 ms ago leaves 1,200,000 ms, formatted by
      // IntentUtils.formatPlayTime; once elapsed time passes the limit the result is negative and
      // the line stays hidden.
      long remainTime =
        (GameConfig.getInstance().getPlayTimeLimit() - (System.currentTimeMillis() - enterTime));
      if (remainTime >= 0) {
        tvRemindTimeTitle.setText(StringUtils.getString(R.string.remaining_time));
        tvRemindTime.setText(IntentUtils.formatPlayTime(remainTime));
        llRemindTime.setVisibility(View.VISIBLE);
      }
    } else { // 免费游戏

      // Same condition as the hooking tab in show, so the hook limit appears only when that tab is
      // available.
      if (!multiOpenOpen && GameConfig.getInstance().isOnHookEnabled()) {
        tvRemindTimeTitle.setText(StringUtils.getString(R.string.cg_multi_on_hook));
        // Milliseconds to whole minutes by integer division, e.g. 3,600,000 becomes 60 and 90,000
        // becomes 1.
        tvRemindTime.setText(
          String.format(
            activity.getString(R.string.cg_integer_minute),
            GameConfig.getInstance().getMaxOnHookTime() / (60 * 1000)));
        llRemindTime.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Chooses the landscape or portrait promotion layout with the same orientation test as show; an
   * empty list hides the whole block.
   */
  private void updateFunPromote(Activity activity, View clFunPromote, OnInfoPopListener listener) {
    List<PromotionMaterial> funImagePromotes = GameConfig.getInstance().getFunImagePromotes();
    if (funImagePromotes.size() > 0) {
      if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        showLandscapePromotes(activity, clFunPromote, funImagePromotes, listener);
      } else {
        showPortraitPromotes(activity, clFunPromote, funImagePromotes, listener);
      }
    } else {
      clFunPromote.setVisibility(View.GONE);
    }
  }

  /**
   * Portrait layout has two image slots keyed by advertising place "121" and "123"; materials with
   * other places are ignored. The block is shown only if a showable material reached at least one
   * slot.
   */
  private void showPortraitPromotes(
    Activity activity,
    View clFunPromote,
    List<PromotionMaterial> funImagePromotes,
    OnInfoPopListener listener) {
    if (funImagePromotes == null || funImagePromotes.isEmpty()) {
      return;
    }
    ImageView ivPromote1 = clFunPromote.findViewById(R.id.ivPromote1);
    ImageView ivPromote2 = clFunPromote.findViewById(R.id.ivPromote2);

    // Both slots start hidden so a slot with no matching material stays hidden.
    ivPromote1.setVisibility(View.GONE);
    ivPromote2.setVisibility(View.GONE);

    boolean hasPromote = false;
    // A later material for the same place overrides the slot visibility set by an earlier one.
    for (PromotionMaterial funImagePromote : funImagePromotes) {
      if (TextUtils.equals(funImagePromote.getAdvertisingPlace(), "121")) {
        if (isPromoteShowable(funImagePromote)) {
          ivPromote1.setVisibility(View.VISIBLE);
          loadPromoteImage(activity, ivPromote1, funImagePromote.getBackgroundUrl());
          bindPromoteClick(ivPromote1, funImagePromote, listener);
          hasPromote = true;
        } else {
          ivPromote1.setVisibility(View.GONE);
        }
      } else if (TextUtils.equals(funImagePromote.getAdvertisingPlace(), "123")) {
        if (isPromoteShowable(funImagePromote)) {
          ivPromote2.setVisibility(View.VISIBLE);
          loadPromoteImage(activity, ivPromote2, funImagePromote.getBackgroundUrl());
          bindPromoteClick(ivPromote2, funImagePromote, listener);
          hasPromote = true;
        } else {
          ivPromote2.setVisibility(View.GONE);
        }
      }
    }

    if (hasPromote) {
      clFunPromote.setVisibility(View.VISIBLE);
    } else {
      clFunPromote.setVisibility(View.GONE);
    }
  }

  /**
   * Landscape layout uses one wide slot when the list holds exactly one material with place "111",
   * and otherwise a two-slot container filled by places "112" and "113".
   */
  private void showLandscapePromotes(
    Activity activity,
    View clFunPromote,
    List<PromotionMaterial> funImagePromotes,
    OnInfoPopListener listener) {
    if (funImagePromotes == null || funImagePromotes.isEmpty()) {
      return;
    }
    View clSingleContainer = clFunPromote.findViewById(R.id.clSingleContainer);
    View clDoubleContainer = clFunPromote.findViewById(R.id.clDoubleContainer);

    // Both containers start hidden; the branch below shows the one it uses.
    clSingleContainer.setVisibility(View.GONE);
    clDoubleContainer.setVisibility(View.GONE);

    boolean hasPromote = false;
    // Example: a list holding one "112" material takes the else branch, not the single slot, since
    // only "111" selects it.
    if (funImagePromotes.size() == 1 && TextUtils.equals(funImagePromotes.get(0).getAdvertisingPlace(), "111")) {
      PromotionMaterial imagePromote = funImagePromotes.get(0);
      // The function returns here with the outer container hidden, as at the end of the method
      // when nothing is shown.
      if (!isPromoteShowable(imagePromote)) {
        clSingleContainer.setVisibility(View.GONE);
        clFunPromote.setVisibility(View.GONE);
        return;
      }

      clSingleContainer.setVisibility(View.VISIBLE);
      hasPromote = true;
      ImageView ivSinglePromote = clFunPromote.findViewById(R.id.ivSinglePromote);
      loadPromoteImage(activity, ivSinglePromote, imagePromote.getBackgroundUrl());
      bindPromoteClick(ivSinglePromote, imagePromote, listener);
    } else {
      ImageView ivDoublePromote1 = clFunPromote.findViewById(R.id.ivDoublePromote1);
      ImageView ivDoublePromote2 = clFunPromote.findViewById(R.id.ivDoublePromote2);
      // The double container is shown up front; if neither slot receives a showable material,
      // hasPromote stays false and the outer block is hidden instead.
      clDoubleContainer.setVisibility(View.VISIBLE);

      for (PromotionMaterial funImagePromote : funImagePromotes) {
        if (TextUtils.equals(funImagePromote.getAdvertisingPlace(), "112")) {
          // An unshowable material makes its slot INVISIBLE, not GONE, so the other image keeps
          // its position.
          if (isPromoteShowable(funImagePromote)) {
            ivDoublePromote1.setVisibility(View.VISIBLE);
            loadPromoteImage(activity, ivDoublePromote1, funImagePromote.getBackgroundUrl());
            bindPromoteClick(ivDoublePromote1, funImagePromote, listener);
            hasPromote = true;
          } else {
            ivDoublePromote1.setVisibility(View.INVISIBLE); // 间隙
          }
        } else if (TextUtils.equals(funImagePromote.getAdvertisingPlace(), "113")) {
          if (isPromoteShowable(funImagePromote)) {
            ivDoublePromote2.setVisibility(View.VISIBLE);
            loadPromoteImage(activity, ivDoublePromote2, funImagePromote.getBackgroundUrl());
            bindPromoteClick(ivDoublePromote2, funImagePromote, listener);
            hasPromote = true;
          } else {
            ivDoublePromote2.setVisibility(View.INVISIBLE); // 间隙
          }
        }
      }
    }

    if (hasPromote) {
      clFunPromote.setVisibility(View.VISIBLE);
    } else {
      clFunPromote.setVisibility(View.GONE);
    }
  }

  /**
   * Center-crops the image and rounds its corners by 6 dp; Glide.with(activity) ties the request
   * to the activity's lifecycle.
   */
  private void loadPromoteImage(Activity activity, ImageView imageView, String url) {
    RoundedCorners roundedCorners = new RoundedCorners(SizeUtils.dp2px(6.0F));
    RequestOptions options = new RequestOptions().transform(new CenterCrop(), roundedCorners);
    Glide.with(activity).load(url).apply(options).into(imageView);
  }

  /**
   * Rebuilds the text promotion row from GameConfig; each material becomes one inflated TextView
   * with its first-level menu name and a promotion click handler.
   */
  private void updateTextPromote(Activity activity, LinearLayout llFunTextPromote, OnInfoPopListener listener) {
    if (GameConfig.getInstance().getFunTextPromotes().size() > 0) {
      llFunTextPromote.setVisibility(View.VISIBLE);
      // Removes every child except the last one, which then comes before the text items appended
      // below.
      llFunTextPromote.removeViews(0, llFunTextPromote.getChildCount() - 1);
      for (PromotionMaterial material : GameConfig.getInstance().getFunTextPromotes()) {
        TextView textPromote =
          (TextView)
            LayoutInflater.from(activity)
              .inflate(R.layout.item_fun_text_promote, llFunTextPromote, false);
        textPromote.setText(material.getFirstLevelMenuName());
        bindPromoteClick(textPromote, material, listener);

        llFunTextPromote.addView(textPromote);
      }

      // A row left with only the kept child has no text item beside it and is hidden.
      if (llFunTextPromote.getChildCount() <= 1) {
        llFunTextPromote.setVisibility(View.GONE);
      }
    } else {
      llFunTextPromote.setVisibility(View.GONE);
    }
  }

  /**
   * A material is showable only with placement type "1" and a non-empty background URL; TextUtils
   * treats null as unequal and empty, so null fields fail the check.
   */
  private boolean isPromoteShowable(PromotionMaterial material) {
    return TextUtils.equals(material.getAdvertisingPlaceType(), "1") && !TextUtils.isEmpty(material.getBackgroundUrl());
  }

  /**
   * Behavior follows the promotion type: "1" opens or installs an app, "2" is handed to the
   * listener, and any other type does nothing.
   */
  private void bindPromoteClick(View clickView, PromotionMaterial promotion, OnInfoPopListener listener) {
    clickView.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String type = promotion.getPromotionType();
          if (type.equals("1")) { // app
            // For type "1", an installed package is launched. Otherwise a finished
            // download is installed. If neither applies, a notice is shown and the listener is
            // told.
            if (AppUtils.isAppInstalled(promotion.getPromotionPkgName())) {
              AppUtils.launchApp(promotion.getPromotionPkgName());
            } else {
              // The local file is looked up by the material's main content URL, the same key used
              // to get the path handed to installApk.
              if (PromotionManager.getInstance().hasLocalFile(promotion.getContentMainUrl())) {
                StatisticsReporter.report(1105);
                IntentUtils.installApk(
                  MicroApp.getInstance(),
                  PromotionManager.getInstance().getLocalPath(promotion.getContentMainUrl()));
              } else {
                // The toast appends the promotion name to a localized prefix, and the listener is
                // then told just as for type "2".
                ToastUtils.showShort(StringUtils.getString(R.string.cloudgame_not_found_ad) + promotion.getPromotionName());
                if (listener != null) {
                  ((CloudGameActivity.InfoPopCallback) listener).onPromotionClick(promotion);
                }
              }
            }
          } else if (type.equals("2")) {
            if (listener != null) {
              ((CloudGameActivity.InfoPopCallback) listener).onPromotionClick(promotion);
            }
          }
        }
      });
  }

  /**
   * One optional image slot; a null material or one failing isPromoteShowable hides it.
   */
  private void updateCategoryPromote(
    Activity activity, ImageView ivCategoryImagePromote, OnInfoPopListener listener) {
    PromotionMaterial imagePromote = GameConfig.getInstance().getCategoryImagePromote();
    if (imagePromote != null && isPromoteShowable(imagePromote)) {
      ivCategoryImagePromote.setVisibility(View.VISIBLE);
      loadPromoteImage(activity, ivCategoryImagePromote, imagePromote.getBackgroundUrl());
      bindPromoteClick(ivCategoryImagePromote, imagePromote, listener);
    } else {
      ivCategoryImagePromote.setVisibility(View.GONE);
    }
  }

  /**
   * Fills the multi-instance tab: an on/off switch stored under "sp_multi_open_switch", a
   * three-column grid with one numbered tile per saved UID, a create-new button, an in-game float
   * switch and an optional rule dialog.
   */
  private void updateMultiOpenPanel(Activity activity, View popInfo, OnInfoPopListener listener) {
    View funMultiOpen = popInfo.findViewById(R.id.funMultiOpen);
    View ivToggleMultiOpen = funMultiOpen.findViewById(R.id.ivToggleMultiOpen);
    View ivMultiOpenDesc = funMultiOpen.findViewById(R.id.ivMultiOpenDesc);
    RecyclerView rvMultiOpenGame = funMultiOpen.findViewById(R.id.rvMultiOpenGame);
    View flShowInGame = funMultiOpen.findViewById(R.id.flShowInGame);
    View ivToggleShowInGame = funMultiOpen.findViewById(R.id.ivToggleShowInGame);
    View tvCreateNew = funMultiOpen.findViewById(R.id.tvCreateNew);

    // Read from the same preference key as in show, so both see the same stored value.
    boolean multiOpenOpen = SPUtils.getInstance().getBoolean("sp_multi_open_switch", false);
    List<String> uidList = MultiOpenManager.getInstance().getUidList();

    final GridLayoutManager gridLayout =
      new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
    rvMultiOpenGame.setLayoutManager(gridLayout);

    // Tiles are labels "1" to n, one per UID, so an adapter position maps straight to
    // MultiOpenManager.getUid(position).
    final MultiOpenGameAdapter multiOpenAdapter = new MultiOpenGameAdapter(activity);
    rvMultiOpenGame.setAdapter(multiOpenAdapter);

    OnItemActionListener<String> itemListener =
      new OnItemActionListener<String>() {
        @Override
        public void onItemDelete(String msg, int position) {
          deleteItem(position);
        }

        @Override
        public void onItemClick(String msg, int position) {
          openItem(position);
        }

        // Deleting the UID of the running game goes through the close-game dialog, which restarts
        // into another UID; any other UID gets a plain confirm dialog.
        private void deleteItem(int position) {
          StatisticsReporter.report(2137, MultiOpenManager.getInstance().getUid(position));
          String currentUid = GameConfig.getInstance().getUid();
          // equals is called on currentUid, so GameConfig.getUid must return non-null here.
          if (currentUid.equals(MultiOpenManager.getInstance().getUid(position))) {
            showCloseGameDialog(activity);

          } else {
            showRemoveAppDialog(funMultiOpen, position, multiOpenAdapter, listener);
          }
        }

        // Opening another instance saves the current UID in UidStore, starts CloudGameActivity for
        // the chosen UID and finishes this activity; tapping the running instance does nothing.
        private void openItem(int position) {
          String uid = MultiOpenManager.getInstance().getUid(position);
          String currentUid = GameConfig.getInstance().getUid();
          if (TextUtils.equals(uid, currentUid)) {
            return;
          }

          StatisticsReporter.report(2136, currentUid, uid);
          UidStore.getInstance().add(currentUid);
          CloudGameActivity.start(activity, uid, "");
          activity.finish();
        }
      };
    multiOpenAdapter.setOnItemActionListener(itemListener);
    ivToggleMultiOpen.setSelected(multiOpenOpen);
    // The toggle's selected state mirrors the stored switch; turning it on takes effect at once,
    // while turning it off with more than one UID first asks which instances to close.
    ivToggleMultiOpen.setOnClickListener(
      v -> {
        boolean isEnable = !v.isSelected();

        View scvHooking = popInfo.findViewById(R.id.scvHooking);
        // Multi-instance mode and the hooking tab exclude each other, so enabling the mode removes
        // the hooking header.
        if (isEnable) {
          scvHooking.setVisibility(View.GONE);
          tvCreateNew.setVisibility(View.VISIBLE);

          v.setSelected(true);
          SPUtils.getInstance().put("sp_multi_open_switch", true);
        } else {
          // With a single UID nothing needs closing, so the mode is turned off directly and the
          // hook durations are rebuilt for the restored header.
          if (MultiOpenManager.getInstance().getUidList().size() == 1) {
            tvCreateNew.setVisibility(View.GONE);
            if (GameConfig.getInstance().isOnHookEnabled()) {
              // 挂机时长显示
              scvHooking.setVisibility(View.VISIBLE);
              showOnHookTimes(popInfo);
            }
            v.setSelected(false);
            SPUtils.getInstance().put("sp_multi_open_switch", false);
          } else {
            showCloseMultiOpenDialog(activity, popInfo, funMultiOpen, listener);
          }
        }
      });

    // The rule icon opens a dialog with the multi-open description from GameConfig; when the
    // config disables it the icon is removed.
    if (GameConfig.getInstance().isShowMultiOpenDesc()) {
      ivMultiOpenDesc.setVisibility(View.VISIBLE);
      ivMultiOpenDesc.setOnClickListener(
        v1 -> DownloadHelper.showRuleDialog(
          StringUtils.getString(R.string.cloudgame_rule_desc), GameConfig.getInstance().getMultiOpenDesc()));
    } else {
      ivMultiOpenDesc.setVisibility(View.GONE);
    }

    // Example: with the switch on, 2 saved UIDs and a limit of 3, the button is shown; at 3 UIDs
    // it is hidden.
    if (multiOpenOpen && uidList.size() < GameConfig.getInstance().getMaxMultiOpenCount()) {
      tvCreateNew.setVisibility(View.VISIBLE);
    } else {
      tvCreateNew.setVisibility(View.GONE);
    }

    // Confirming saves the current UID in UidStore, starts CloudGameActivity with an empty UID and
    // "1" as the second argument, then finishes this activity.
    tvCreateNew.setOnClickListener(
      v ->
        DownloadHelper.showCreateGameDialog(
          new CommonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
              StatisticsReporter.report(2135);
              UidStore.getInstance().add(GameConfig.getInstance().getUid());
              CloudGameActivity.start(activity, "", "1");
              activity.finish();
            }
          }));

    // The float switch row is made visible only when more than one instance exists; otherwise it
    // keeps its layout default.
    if (uidList.size() > 1) {
      flShowInGame.setVisibility(View.VISIBLE);
    }

    // Defaults to off when nothing has been stored.
    boolean showInGame =
      SPUtils.getInstance().getBoolean("sp_multi_open_game_float_switch", false);
    ivToggleShowInGame.setSelected(showInGame);
    // Each tap saves the new value and tells the listener at once, with no confirm step.
    ivToggleShowInGame.setOnClickListener(
      v -> {
        boolean isEnable = !v.isSelected();
        v.setSelected(isEnable);
        SPUtils.getInstance().put("sp_multi_open_game_float_switch", isEnable);
        if (listener != null) {
          ((CloudGameActivity.InfoPopCallback) listener).onMultiOpenFloatSwitch(isEnable);
        }
      });

    // A single UID needs no switcher, so the grid is hidden; otherwise it gets one label per UID,
    // e.g. 3 UIDs give "1", "2", "3".
    if (uidList.size() == 1) {
      rvMultiOpenGame.setVisibility(View.GONE);
    } else {
      rvMultiOpenGame.setVisibility(View.VISIBLE);
      List<String> data = new ArrayList<>();
      for (int i = 0; i < uidList.size(); i++) {
        data.add("" + (i + 1));
      }

      multiOpenAdapter.setData(data);
    }
  }

  /**
   * Used when the running instance is deleted; on confirm the current UID is dropped from
   * MultiOpenManager and UidStore before CloudGameActivity starts with the UID the dialog returns,
   * and this activity finishes.
   */
  private void showCloseGameDialog(Activity activity) {
    int type = CloseGameDialog.DEFAULT_TYPE;
    DownloadHelper.showCloseGameDialog(
      2,
      new CloseGameDialog.OnCloseListener() {
        @Override
        public void onCloseConfirm(String commitOpenUid, List<String> closeIdList) {
          String currentUid = GameConfig.getInstance().getUid();
          MultiOpenManager.getInstance().removeUid(currentUid);
          UidStore.getInstance().remove(currentUid);

          CloudGameActivity.start(activity, commitOpenUid, "");
          activity.finish();
        }
      });
  }

  /**
   * Removes a non-running instance after confirmation, then rebuilds the grid labels and hides the
   * switcher once at most one instance remains.
   */
  private void showRemoveAppDialog(
    View funMultiOpen, int position, MultiOpenGameAdapter adapter, OnInfoPopListener listener) {
    DownloadHelper.showCloseConfirmDialog(
      new CommonDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
          // 清除处理
          String closeUid = MultiOpenManager.getInstance().getUid(position);

          // closeUid was read before removeUidAt, since the removal shifts every later entry down
          // one position.
          UidStore.getInstance().remove(closeUid);
          MultiOpenManager.getInstance().removeUidAt(position);

          List<String> list = MultiOpenManager.getInstance().getUidList();

          // Dropping below the limit brings back the create-new button, e.g. going from 3
          // instances to 2 with a limit of 3.
          if (list.size() < GameConfig.getInstance().getMaxMultiOpenCount()) {
            funMultiOpen.findViewById(R.id.tvCreateNew).setVisibility(View.VISIBLE);
          }

          // Labels are renumbered from 1 so they stay aligned with the shifted positions.
          List<String> data = new ArrayList<>();

          for (int i = 0; i < list.size(); i++) {
            data.add("" + (i + 1));
          }

          adapter.setData(data);

          // With one instance left, the grid and float switch row are hidden and the listener is
          // told the float view is off.
          if (list.size() <= 1) {
            funMultiOpen.findViewById(R.id.rvMultiOpenGame).setVisibility(View.GONE);
            funMultiOpen.findViewById(R.id.flShowInGame).setVisibility(View.GONE);

            if (listener != null) {
              ((CloudGameActivity.InfoPopCallback) listener).onMultiOpenFloatSwitch(false);
            }
          }
        }
      });
  }

  /**
   * Turns multi-instance mode off after the user picks which instances to close and which UID
   * keeps running.
   */
  private void showCloseMultiOpenDialog(
    Activity activity, View popInfo, View funMultiOpen, OnInfoPopListener listener) {
    int type = CloseGameDialog.DEFAULT_TYPE;
    DownloadHelper.showCloseGameDialog(
      1,
      new CloseGameDialog.OnCloseListener() {
        @Override
        public void onCloseConfirm(String commitOpenUid, List<String> closeIdList) {
          // The switch is cleared and saved as off before the closed UIDs are removed.
          funMultiOpen.findViewById(R.id.ivToggleMultiOpen).setSelected(false);
          SPUtils.getInstance().put("sp_multi_open_switch", false);

          if (closeIdList != null) {
            LogUtils.d(
              "--multi open close app action： openUid == "
                + commitOpenUid
                + " , closeList== "
                + closeIdList);
          }

          // Each closed UID is removed from both UidStore and MultiOpenManager; a null or empty
          // list removes nothing.
          if (closeIdList != null && closeIdList.size() > 0) {
            for (int i = 0; i < closeIdList.size(); i++) {
              String uid = closeIdList.get(i);
              UidStore.getInstance().remove(uid);
              MultiOpenManager.getInstance().removeUid(uid);
            }
          }

          String currentUid = GameConfig.getInstance().getUid();

          // If the kept UID is another instance, this activity is replaced by it; otherwise the
          // panel collapses in place, the float preference is turned off and the hooking tab
          // returns when enabled.
          if (!TextUtils.equals(commitOpenUid, currentUid)) {
            CloudGameActivity.start(activity, commitOpenUid, "");
            activity.finish();
          } else {
            // 关闭显示
            funMultiOpen.findViewById(R.id.rvMultiOpenGame).setVisibility(View.GONE);
            funMultiOpen.findViewById(R.id.flShowInGame).setVisibility(View.GONE);
            funMultiOpen.findViewById(R.id.tvCreateNew).setVisibility(View.GONE);

            SPUtils.getInstance().put("sp_multi_open_game_float_switch", false);
            View scvHooking = popInfo.findViewById(R.id.scvHooking);
            if (GameConfig.getInstance().isOnHookEnabled()) {
              scvHooking.setVisibility(View.VISIBLE);
              showOnHookTimes(popInfo);
            }
            if (listener != null) {
              ((CloudGameActivity.InfoPopCallback) listener).onMultiOpenFloatSwitch(false);
            }
          }
        }
      });
  }

  /**
   * Rebuilds the hook duration buttons from GameConfig.getOnHookTimes in rows of three, then sets
   * up the rule icon. It can run several times per popup, since llOnHook is emptied first.
   */
  private void showOnHookTimes(View popInfo) {
    View funHooking = popInfo.findViewById(R.id.funHooking);
    final List<String> hookTimeList = GameConfig.getInstance().getOnHookTimes();

    LinearLayout llOnHook = funHooking.findViewById(R.id.llOnHook);
    llOnHook.removeAllViews();
    View ivTitleDesc = funHooking.findViewById(R.id.ivTitleDesc);
    // numberPerLine and the literal 3 used below both mean three buttons per row.
    int numberPerLine = 3;

    int listSize = hookTimeList.size();
    LinearLayout lineLayout = new LinearLayout(funHooking.getContext());
    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
    lineLayout.setGravity(Gravity.CENTER);
    // Example with 7 durations: buttons 0 to 2 fill the first row, attached when full; 3 to 5 go
    // into a new row with a top margin; 6 starts a third row, which the check after the loop
    // attaches.
    for (int i = 0; i < listSize; i++) {
      // A full row has already been attached to llOnHook, so a fresh row is started for the next
      // button.
      if (lineLayout.getChildCount() == 3) {
        lineLayout = new LinearLayout(funHooking.getContext());
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setGravity(Gravity.CENTER);
      }

      String item = hookTimeList.get(i);

      TextView textView =
        (TextView)
          View.inflate(funHooking.getContext(), R.layout.grid_layout_quality_item, null);
      textView.setText(item);
      LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      layoutParams.rightMargin = SizeUtils.dp2px(6.0F);

      // Only rows after the first get a top margin, 6 dp in landscape and 13 dp in portrait; the
      // null check sets it once per row.
      if (i >= numberPerLine && lineLayout.getLayoutParams() == null) {
        LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SizeUtils.dp2px(IntentUtils.isLandscape() ? 6.0F : 13.0F);
        lineLayout.setLayoutParams(lp);
      }

      textView.setLayoutParams(layoutParams);

      // A tap validates the duration and reports it through EventReporter as "on_hook".
      textView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The "previous" entry skips the minute check and is reported as it is.
            if (!TextUtils.equals(item, StringUtils.getString(R.string.cg_integer_previous))) {
              long onHookMinute = 0L;
              // Strips the localized minute suffix and parses the rest; a parse failure leaves 0,
              // which the range check rejects.
              String onHookMinuteStr = item.replace(StringUtils.getString(R.string.minute_info), "");

              try {
                onHookMinute = Long.parseLong(onHookMinuteStr);
              } catch (Exception e) {
                e.printStackTrace();
              }

              // The allowed range is 1 to the hook limit in whole minutes, e.g. a limit of
              // 3,600,000 ms allows 1 to 60 and rejects "90".
              if (onHookMinute < 1
                || onHookMinute > (GameConfig.getInstance().getMaxOnHookTime() / (60 * 1000))) {
                ToastUtils.showShort(StringUtils.getString(R.string.off_limits_tip));
                return;
              }
            }

            EventReporter.report("on_hook", item);
          }
        });

      lineLayout.addView(textView);

      // A row is attached as soon as it holds three buttons.
      if (lineLayout.getChildCount() == 3) {
        llOnHook.addView(lineLayout);
      }
    }

    // Attaches the last partial row; when the count is a multiple of three the last row was
    // already attached, and an empty list attaches one empty row.
    if (lineLayout.getChildCount() < 3) {
      llOnHook.addView(lineLayout);
    }

    if (GameConfig.getInstance().isShowOnHookDesc()) {
      ivTitleDesc.setVisibility(View.VISIBLE);
      ivTitleDesc.setOnClickListener(
        v ->
          DownloadHelper.showRuleDialog(
            StringUtils.getString(R.string.cloudgame_rule_onhook_desc), GameConfig.getInstance().getOnHookDesc()));
    } else {
      ivTitleDesc.setVisibility(View.GONE);
    }
  }

  /**
   * 更新网络，清晰度，下载，安装，启动功能
   */
  private void updateBaseFunctions(
    View popInfo, boolean noSpace, List<ResolutionInfo> qualities, OnInfoPopListener listener) {
    // If network, quality and download are all off, the base header is hidden and tab moves to
    // HOOKING for the fallback chain in show; the push switch is then not set up.
    GameConfig config = GameConfig.getInstance();
    boolean netVisibility = config.isShowNetwork();
    boolean qualityVisibility = config.isShowQuality();
    boolean downloadVisibility = MicroApp.getInstance().isSupportDownload();

    View scvBase = popInfo.findViewById(R.id.scvBase);
    if (!netVisibility && !qualityVisibility && !downloadVisibility) {
      scvBase.setVisibility(View.GONE);
      tab = PopupTab.HOOKING;
    } else {
      View funBase = popInfo.findViewById(R.id.funBase);
      // 网络显示
      updateNetworkToggle(funBase, netVisibility, listener);

      //清晰度
      updateQualityOptions(funBase, qualities, qualityVisibility, listener);

      //下载
      updateDownloadFunctions(funBase, downloadVisibility, noSpace, listener);

      updatePushSwitch(funBase);
    }
  }

  /**
   * 更新推送开关
   */
  private void updatePushSwitch(View funBase) {
    // Push defaults to on when nothing is stored; the click handler is attached whether or not the
    // row is shown.
    View flPushSwitch = funBase.findViewById(R.id.flPushSwitch);
    View ivTogglePush = funBase.findViewById(R.id.ivTogglePush);
    if (GameConfig.getInstance().isShowPushSwitch()) {
      flPushSwitch.setVisibility(View.VISIBLE);
      boolean isOpenPush = SPUtils.getInstance().getBoolean("sp_push_switch", true);
      ivTogglePush.setSelected(isOpenPush);
    } else {
      flPushSwitch.setVisibility(View.GONE);
    }

    ivTogglePush.setOnClickListener(
      v -> {
        v.setSelected(!v.isSelected());
        SPUtils.getInstance().put("sp_push_switch", v.isSelected());
      });
  }

  /**
   * 更新下载，安装，启动功能
   *
   * @param isSupportDownload 是否支持下载
   * @param noSpace 是否空间不足
   */
  private void updateDownloadFunctions(
    View funBase, boolean isSupportDownload, boolean noSpace, OnInfoPopListener listener) {
    // Download UI is hidden entirely when unsupported or short of space; otherwise one of three
    // states is shown: installed, downloaded, or in progress.
    View downloadingView = funBase.findViewById(R.id.clDownloadParent);
    if (!isSupportDownload) {
      downloadingView.setVisibility(View.GONE);
      return;
    }

    // 空间不足
    if (noSpace) {
      downloadingView.setVisibility(View.GONE);
      return;
    }

    View flDownloadToggle = funBase.findViewById(R.id.flDownloadToggle);
    View ivToggleDownload = funBase.findViewById(R.id.ivToggleDownload);

    View flUpSpeed = funBase.findViewById(R.id.flUpSpeed);
    View ivToggleSpeed = funBase.findViewById(R.id.ivToggleSpeed);

    //下载完毕
    View flDownloadComplete = funBase.findViewById(R.id.flDownloadComplete);
    TextView tvGuideNotice = funBase.findViewById(R.id.tvGuideNotice);

    //下载进度控件
    View clDownloading = funBase.findViewById(R.id.clDownloading);

    TextView tvHasInstall = funBase.findViewById(R.id.tvHasInstall);

    final TextView startInstall = funBase.findViewById(R.id.tvStartInstall);

    // In patch mode the install label follows apply state 1 or 2; any other state keeps the
    // layout's label.
    int applyState = MicroApp.getInstance().getApplyState();
    if (GameConfig.getInstance().isPatchMode()) {
      if (applyState == 1) {
        startInstall.setText(StringUtils.getString(R.string.stat_install));
      } else if (applyState == 2) {
        startInstall.setText(StringUtils.getString(R.string.retry_stat_install));
      }
    }

    flDownloadComplete.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // In patch mode, apply state 2 restarts the app and any other state relabels the button
          // and reports "apply_patch_start"; outside patch mode the APK at the package's path is
          // installed.
          StatisticsReporter.report(1010);
          if (GameConfig.getInstance().isPatchMode()) {
            if (MicroApp.getInstance().getApplyState() == 2) {
              // 游戏重启
              MicroApp.getInstance().restartApp();
            } else {
              startInstall.setText(StringUtils.getString(R.string.stat_install));
              EventReporter.report("apply_patch_start");
            }
          } else {
            IntentUtils.installApk(
              MicroApp.getInstance(),
              IntentUtils.getApkPath(GameConfig.getInstance().getPackageName()));
          }
        }
      });

    ivToggleDownload.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Selected means downloading; the state is flipped first and the controller is paused
          // when the toggle ends up unselected.
          v.setSelected(!v.isSelected());
          DownloadController.getInstance().setPaused(!v.isSelected());

          // 同步是否是用户在model2中点击了下载到自己这边
          if (GameConfig.getInstance().isPayModelEnabled()
            && TextUtils.equals(GameConfig.getInstance().getPayModel(), "2")) {
            SPUtils.getInstance().put("sp_is_model2_confirm_download", v.isSelected());
          }

          // Pausing greys out and disables the speed-up toggle and turns speed-up off; resuming
          // enables the toggle again but leaves speed-up off until it is tapped.
          if (DownloadController.getInstance().isPaused()) {
            StatisticsReporter.report(1107, "1");
            ivToggleSpeed.setSelected(false);
            ivToggleSpeed.setEnabled(false);
            ivToggleSpeed.setAlpha(0.5F);
            SpeedUpManager.getInstance().setSpeedUp(false);
          } else {
            StatisticsReporter.report(1107, "0");
            ivToggleSpeed.setEnabled(true);
            ivToggleSpeed.setAlpha(1.0F);
          }

          // The listener receives true when the download is now paused.
          if (listener != null) {
            ((CloudGameActivity.InfoPopCallback) listener).onDownloadSwitch(!v.isSelected());
          }
        }
      });

    ivToggleSpeed.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps are ignored while paused, matching the disabled look set on pause.
          if (DownloadController.getInstance().isPaused()) {
            return;
          }

          v.setSelected(!v.isSelected());

          SpeedUpManager.getInstance().setSpeedUp(v.isSelected());
        }
      });

    // Installed takes priority over download-complete, which takes priority over the in-progress
    // view.
    if (MicroApp.getInstance().isInstalled()) { // 已安装
      flDownloadToggle.setVisibility(View.GONE);
      flUpSpeed.setVisibility(View.GONE);
      clDownloading.setVisibility(View.GONE);
      tvGuideNotice.setVisibility(View.GONE);
      flDownloadComplete.setVisibility(View.GONE);
      tvHasInstall.setVisibility(View.VISIBLE);
    } else if (MicroApp.getInstance().isDownloadComplete()) { // 下载完毕
      flDownloadToggle.setVisibility(View.GONE);
      flUpSpeed.setVisibility(View.GONE);
      clDownloading.setVisibility(View.GONE);

      // 下载完毕导视
      if (GameConfig.getInstance().isShowCompleteGuide()
        && !TextUtils.isEmpty(GameConfig.getInstance().getCompleteGuide())) {
        tvGuideNotice.setText(GameConfig.getInstance().getCompleteGuide());
        tvGuideNotice.setVisibility(View.VISIBLE);
      } else {
        tvGuideNotice.setVisibility(View.GONE);
      }

      flDownloadComplete.setVisibility(View.VISIBLE);
    } else {
      // 导视
      if (GameConfig.getInstance().isShowDownloadGuide()
        && !TextUtils.isEmpty(GameConfig.getInstance().getDownloadGuide())) {
        tvGuideNotice.setText(GameConfig.getInstance().getDownloadGuide());
        tvGuideNotice.setVisibility(View.VISIBLE);
      } else {
        tvGuideNotice.setVisibility(View.GONE);
      }

      if (!GameConfig.getInstance().isShowDownloadToggle()) {
        flDownloadToggle.setVisibility(View.GONE);
      } else {
        // Selected means downloading, so it mirrors the controller's not-paused state.
        ivToggleDownload.setSelected(!DownloadController.getInstance().isPaused());
      }

      if (!GameConfig.getInstance().isShowSpeedUpToggle()) {
        flUpSpeed.setVisibility(View.GONE);
      } else {
        // The speed toggle mirrors SpeedUpManager and is disabled and faded to half opacity while
        // the download is paused.
        ivToggleSpeed.setSelected(SpeedUpManager.getInstance().isSpeedUp());
        ivToggleSpeed.setEnabled(!DownloadController.getInstance().isPaused());
        ivToggleSpeed.setAlpha(
          DownloadController.getInstance().isPaused() ? 0.5F : 1.0F);
      }

      // Only when no progress has arrived yet; e.g. 50,000,000 bytes on disk of a 200,000,000 byte
      // app gives 50,000,000 * 100 / 200,000,000 = 25, computed in long before the int cast. A
      // zero or negative app size leaves it at 0.
      if (downloadProgress == 0) {
        // 算出下载进度
        long totalSize = GameConfig.getInstance().getAppSize();
        if (totalSize > 0) {
          int downloadedSize =
            (int)
              (FileUtils.getFileLength(IntentUtils.getApkPath(GameConfig.getInstance().getPackageName()))
                * 100
                / totalSize);
          downloadProgress = downloadedSize;
        }
      }

      // Also switches to the completed layout when the percent is 100.
      updateDownloadProgress(downloadProgress);
    }
  }

  private void updateQualityOptions(
    View funBase, List<ResolutionInfo> qualities, boolean qualityVisibility, OnInfoPopListener listener) {
    // The grid is built only when quality is enabled and the list is non-empty; otherwise the
    // whole quality block is hidden.
    View qualityView = funBase.findViewById(R.id.funQuality);
    if (qualityVisibility && qualities != null && !qualities.isEmpty()) {
      GridLayout glQuality = funBase.findViewById(R.id.glQuality);

      // Three columns in landscape, two in portrait; applyQualityMargin uses the same count to
      // give rows after the first a top margin.
      int columnCount = IntentUtils.isLandscape() ? 3 : 2;
      glQuality.setColumnCount(columnCount);

      SPUtils.getInstance().getBoolean("sp_multi_open_switch", false);
      MultiOpenManager.getInstance().getUidList();

      String currentUid = GameConfig.getInstance().getUid();
      for (int i = 0; i < qualities.size(); i++) {
        ResolutionInfo quality = qualities.get(i);

        // && binds tighter than ||, so a tile is selected either when this UID has no stored
        // choice and its defaultChoice is "1", or when the stored id equals its id. Example: a
        // stored "720" selects only the tile with id "720", whatever its default flag.
        boolean selected =
          (TextUtils.isEmpty(selectedQualities.get(currentUid)))
            && "1".equals(quality.defaultChoice)
            || (!TextUtils.isEmpty(selectedQualities.get(currentUid))
            && selectedQualities.get(currentUid).equals(quality.id));

        TextView tvQuality = createQualityTextView(funBase.getContext(), quality.name, selected);
        // The tag is the quality id, which selectQuality passes to findViewWithTag to find this
        // tile.
        tvQuality.setTag(quality.id);
        tvQuality.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // chosenViewRef stays null until a tile has been marked, so a tap before then
              // reports and shows a "not started" toast instead of switching.
              if (chosenViewRef == null) {
                StatisticsReporter.report(2145);
                ToastUtils.showShort(StringUtils.getString(R.string.cg_network_not_start));
                return;
              }
              // Tapping the tile already marked does nothing.
              if (chosenViewRef.get() == v) {
                return;
              }

              // The outer check returns while a switch is in progress. Otherwise the flag is set
              // to true inside the lock, and cleared once the listener has taken the request.
              if (qualitySwitching) {
                return;
              }
              synchronized (InfoNewPopUtils.this) {
                if (qualitySwitching) {
                  return;
                }
                setQualitySwitching(true);
              }
              // The finally block clears the flag even if the listener throws.
              try {
                if (listener != null) {
                  ((CloudGameActivity.InfoPopCallback) listener).onQualitySelected(quality);
                }
              } finally {
                setQualitySwitching(false);
              }
            }
          });

        // The tile must be in the grid before selectQuality below can find it by tag.
        applyQualityMargin(tvQuality, i, glQuality.getColumnCount());
        glQuality.addView(tvQuality);

        // Stores the choice for this UID and marks the tile, which also sets chosenViewRef.
        if (selected) {
          selectQuality(quality.id);
        }
      }
    } else {
      qualityView.setVisibility(View.GONE);
    }
  }

  /** 设置当前画质 */
  public void selectQuality(String quality) {
    // Recorded even when no popup exists, so the next build preselects it; when a tile is found it
    // is marked and the switching flag is cleared.
    selectedQualities.put(GameConfig.getInstance().getUid(), quality);
    if (popupWindow != null) {
      setQualitySwitching(false);
      View rootView = popupWindow.getContentView();
      View chosenView = rootView.findViewWithTag(quality);
      // No tile with this tag means the id is not in the current grid, and the previous mark
      // stays.
      if (chosenView == null) return;
      markChosenView(chosenView);
    }
  }
  /**
   * A weak reference does not by itself keep the tile from being collected; null until the first
   * tile is marked.
   */
  private WeakReference<View> chosenViewRef;

  /**
   * The previous tile is deselected before the new one is marked. If the previous view has already
   * been collected, only the new view is stored and selected.
   */
  private void markChosenView(View chooseView) {
    if (chosenViewRef != null) {
      View v = chosenViewRef.get();
      if (v != null) {
        v.setSelected(false);
      }
    }
    chosenViewRef = new WeakReference<>(chooseView);

    chosenViewRef.get().setSelected(true);
  }

  /**
   * Example in portrait with 2 columns: indexes 0 and 1 form the first row with no margin, and
   * index 2 onward gets a 13 dp top margin.
   */
  private void applyQualityMargin(View tvQuality, int index, int columnCount) {
    if (index >= columnCount) {
      // The cast holds because createQualityTextView sets GridLayout.LayoutParams on every tile.
      GridLayout.LayoutParams lp1 = (GridLayout.LayoutParams) tvQuality.getLayoutParams();
      lp1.topMargin = SizeUtils.dp2px(IntentUtils.isLandscape() ? 6.0F : 13.0F);
      tvQuality.setLayoutParams(lp1);
    }
  }

  /**
   * Called by selectQuality and the tile click handler; being public, outside callers can reset it
   * as well.
   */
  public void setQualitySwitching(boolean switching) {
    this.qualitySwitching = switching;
  }

  /**
   * Tiles are 28 dp tall with a 6 dp right gap; selected sets the highlighted state at creation.
   */
  private TextView createQualityTextView(Context context, String qualityText, boolean selected) {
    TextView tvQuality =
      (TextView) View.inflate(context, R.layout.grid_layout_quality_item, null);
    tvQuality.setText(qualityText);

    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
    lp.height = SizeUtils.dp2px(28.0F);
    lp.rightMargin = SizeUtils.dp2px(6.0F);
    tvQuality.setLayoutParams(lp);
    tvQuality.setSelected(selected);
    return tvQuality;
  }

  /**
   * The stored int is -1 when never set, which falls back to the config default; 1 means shown and
   * 0 hidden. Each tap saves the new value and tells the listener.
   */
  private void updateNetworkToggle(View funBase, boolean showNetwork, OnInfoPopListener listener) {
    View networkView = funBase.findViewById(R.id.funNetwork);
    if (!showNetwork) {
      networkView.setVisibility(View.GONE);
    } else {
      View ivToggleNetWorkState = funBase.findViewById(R.id.ivToggleNetWorkState);
      int isShowNetWorkState =
        SPUtils.getInstance().getInt("sp_int_is_show_net_work", -1);
      if (isShowNetWorkState == -1) {
        ivToggleNetWorkState.setSelected(GameConfig.getInstance().isShowNetworkByDefault());
      } else {
        ivToggleNetWorkState.setSelected(isShowNetWorkState == 1);
      }

      ivToggleNetWorkState.setOnClickListener(
        v -> {
          v.setSelected(!v.isSelected());
          boolean isShowState = v.isSelected();
          SPUtils.getInstance().put(
            "sp_int_is_show_net_work", isShowState ? 1 : 0);
          if (listener != null) {
            ((CloudGameActivity.InfoPopCallback) listener).onNetworkStateSwitch(isShowState);
          }
        });
    }
  }

  /**
   * Switches panels when a header is tapped; a tap on the open tab does nothing.
   */
  private void selectTab(PopupTab type, View popInfo) {
    if (tab == type) {
      return;
    }

    updateTabVisibility(popInfo, type);

    refreshTabSelection(popInfo);
  }

  /**
   * Marks exactly the header matching tab; a null tab leaves all three unselected.
   */
  private void refreshTabSelection(View popInfo) {
    View scvBase = popInfo.findViewById(R.id.scvBase);
    View scvHooking = popInfo.findViewById(R.id.scvHooking);
    View scvMultiOpen = popInfo.findViewById(R.id.scvMultiOpen);
    scvBase.setSelected(tab == PopupTab.BASE);
    scvHooking.setSelected(tab == PopupTab.HOOKING);
    scvMultiOpen.setSelected(tab == PopupTab.MULTI_OPEN);
  }

  // 设置窗口透明度
  private void setWindowAlpha(Activity activity, float alpha) {
    if (activity == null) {
      return;
    }
    // Alpha on the activity window's attributes fades that window behind the popup: 0.3 while
    // open, 1 after dismissal.
    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
    lp.alpha = alpha;
    activity.getWindow().setAttributes(lp);
  }

  /**
   * Assigns tab before anything else, hides all three panels, then shows the one matching popType;
   * null returns after hiding.
   */
  private void updateTabVisibility(View popInfo, PopupTab popType) {
    tab = popType;
    View funBase = popInfo.findViewById(R.id.funBase);
    View funHooking = popInfo.findViewById(R.id.funHooking);
    View funMultiOpen = popInfo.findViewById(R.id.funMultiOpen);

    funBase.setVisibility(View.GONE);
    funHooking.setVisibility(View.GONE);
    funMultiOpen.setVisibility(View.GONE);

    if (tab == null) {
      return;
    }

    switch (popType) {
      case BASE:
        {
          funBase.setVisibility(View.VISIBLE);
          break;
        }
      case HOOKING:
        {
          funHooking.setVisibility(View.VISIBLE);
          break;
        }
      case MULTI_OPEN:
        {
          funMultiOpen.setVisibility(View.VISIBLE);
          break;
        }
    }
  }

  /**
   * 接收下载进度
   */
  public void receiveProgress(int progress) {
    // Repeated values are skipped; the value is stored before the visibility check so a hidden
    // popup still picks it up on the next show.
    if (downloadProgress == progress) {
      return;
    }

    downloadProgress = progress;
    if (popupWindow == null || !popupWindow.isShowing()) {
      return;
    }
    updateDownloadProgress(progress);
  }

  /** 接收补丁应用成功通知，更新安装入口 */
  public void receiveApplyPatchSuccess() {
    LogUtils.d("--HmMicroHotfix tinker receiveApplyPatchSuccess  1111== ");
    // Acts only while a popup is showing; otherwise the next build reads the apply state from
    // MicroApp.
    if (popupWindow == null || !popupWindow.isShowing()) {
      return;
    }
    LogUtils.d("--HmMicroHotfix tinker receiveApplyPatchSuccess  222== ");
    if (popupWindow != null) {
      View rootView = popupWindow.getContentView();
      View funBase = rootView.findViewById(R.id.funBase);
      View flDownloadToggle = funBase.findViewById(R.id.flDownloadToggle);

      View flUpSpeed = funBase.findViewById(R.id.flUpSpeed);

      //下载完毕
      View flDownloadComplete = funBase.findViewById(R.id.flDownloadComplete);
      TextView tvGuideNotice = funBase.findViewById(R.id.tvGuideNotice);

      //下载进度控件
      View clDownloading = funBase.findViewById(R.id.clDownloading);

      final TextView startInstall = funBase.findViewById(R.id.tvStartInstall);

      // Switches to the completed layout and relabels the install button with the retry text.
      flDownloadToggle.setVisibility(View.GONE);
      flUpSpeed.setVisibility(View.GONE);
      clDownloading.setVisibility(View.GONE);
      tvGuideNotice.setVisibility(View.GONE);
      flDownloadComplete.setVisibility(View.VISIBLE);
      LogUtils.d("--HmMicroHotfix tinker receiveLoadPatch  3333== ");
      startInstall.setText(StringUtils.getString(R.string.retry_stat_install));
    }
  }

  public void receiveDownloadSpeed(long speed) {
    // The speed is formatted before the visibility check, and the text comes from the
    // download_speed string with it filled in.
    String speedStr = IntentUtils.formatSpeed(speed);
    if (popupWindow == null || !popupWindow.isShowing()) {
      return;
    }

    if (popupWindow != null) {
      View rootView = popupWindow.getContentView();
      View funBase = rootView.findViewById(R.id.funBase);
      TextView tvProgress = funBase.findViewById(R.id.tvSpeed);
      tvProgress.setText(StringUtils.getString(R.string.download_speed, speedStr));
    }
  }

  public void receiveDownProgressSize(long downloadProgressSize) {
    // Shows "downloaded / total", both sizes formatted by IntentUtils.formatSize, with the total
    // taken from GameConfig.getAppSize.
    String progress = IntentUtils.formatSize(downloadProgressSize);
    long totalSize = GameConfig.getInstance().getAppSize();
    String totalSizeStr = IntentUtils.formatSize(totalSize);
    if (popupWindow == null || !popupWindow.isShowing()) {
      return;
    }

    if (popupWindow != null) {
      View rootView = popupWindow.getContentView();
      View funBase = rootView.findViewById(R.id.funBase);
      TextView tvProgress = funBase.findViewById(R.id.tvProgress);
      tvProgress.setText(progress + " / " + totalSizeStr);
    }
  }

  /**
   * The bar uses the argument while the text and completion check read the field; receiveProgress
   * and updateDownloadFunctions set the field before calling, so both match. At 100 the progress
   * views give way to the completed layout and its guide text.
   */
  private void updateDownloadProgress(int progress) {
    if (popupWindow != null) {
      View rootView = popupWindow.getContentView();
      View funBase = rootView.findViewById(R.id.funBase);
      ProgressBar pbProgress = funBase.findViewById(R.id.pbProgress);
      TextView tvSpeed = funBase.findViewById(R.id.tvDownloadProgress);
      View clDownloading = funBase.findViewById(R.id.clDownloading);
      View flDownloadToggle = funBase.findViewById(R.id.flDownloadToggle);
      View flUpSpeed = funBase.findViewById(R.id.flUpSpeed);
      //下载完毕
      View flDownloadComplete = funBase.findViewById(R.id.flDownloadComplete);
      TextView tvGuideNotice = funBase.findViewById(R.id.tvGuideNotice);

      pbProgress.setProgress(progress);
      if (downloadProgress != 100) {
        tvSpeed.setText(StringUtils.getString(R.string.download_progress, downloadProgress + "%"));
      } else {
        clDownloading.setVisibility(View.GONE);
        flDownloadToggle.setVisibility(View.GONE);
        flUpSpeed.setVisibility(View.GONE);
        flDownloadComplete.setVisibility(View.VISIBLE);
        if (GameConfig.getInstance().isShowCompleteGuide()
          && !TextUtils.isEmpty(GameConfig.getInstance().getCompleteGuide())) {
          tvGuideNotice.setText(GameConfig.getInstance().getCompleteGuide());
          tvGuideNotice.setVisibility(View.VISIBLE);
        } else {
          tvGuideNotice.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Dismissing runs the OnDismissListener set in show, which restores window opacity and notifies
   * the listener.
   */
  public void dismiss() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  /**
   * After clearing, the next quality grid falls back to each entry's defaultChoice.
   */
  public void clearQualitySelections() {
    selectedQualities.clear();
  }
}
