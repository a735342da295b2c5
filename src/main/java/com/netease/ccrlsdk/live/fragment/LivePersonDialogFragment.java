/*
 * Shows the anchor's profile dialog with avatar, name, follower count, share link and an editable
 * live title, plus save, copy and logout actions. The "close_type" argument set by show decides
 * what each close path does: 1 posts CloseActivityEvent, while 2 (the default) only dismisses or
 * stops the live. onViewCreated registers with EventBus and onDestroy unregisters, and in between
 * FansNumUpdateEvent refreshes the follower count. The methods that read arguments expect the
 * Bundle from show to be present.
 */
package com.netease.ccrlsdk.live.fragment;

import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.AppActivityManager;
import meltefen.AppContextHolder;
import meltefen.AppDialogFragmentManager;
import meltefen.CcUtils;
import meltefen.CloseActivityEvent;
import meltefen.FansNumUpdateEvent;
import meltefen.ImageHelper;
import meltefen.LiveEndConfig;
import meltefen.LivePersonTitleCallback;
import meltefen.LivePersonTitleWatcher;
import meltefen.LiveTaskHolder;
import meltefen.LoginManager;
import meltefen.ResourceHelper;
import meltefen.StringUtil;
import meltefen.StringUtils2;
import meltefen.ToastUtil2;
import meltefen.UserInfoController;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePersonDialogFragment extends BaseSDKDialogFragment implements
        View.OnClickListener {
    public TextView addressView;
    public EditText titleInput;

    public final void refreshFansNum3() {
        TextView fansNumView = (TextView) findViewById(R.id.tv_fans_num);
        // When the view is missing, the update is skipped, so an event that arrives without the
        // layout does no harm.
        if (fansNumView != null) {
            int fansNum = UserInfoController.getInstance().followerNum;
            String formattedFansNum = String.valueOf(fansNum);
            // The threshold is strict, so 10000 is shown as "10000". Only 10001 and above are
            // scaled, for example 10001 / 10000.0 = 1.0001.
            if (fansNum > 10000) {
                formattedFansNum = String.format(Locale.getDefault(), "", fansNum / 10000.0);
            }
            fansNumView.setText(formattedFansNum);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_person;
    }

    @Override
    public void closeAndDismiss() {
        // onBeforeDismiss runs before the dismissal so its work happens while the dialog is still
        // showing.
        onBeforeDismiss();
        dismissAllowingStateLoss();

        // A missing key falls back to 2, which posts nothing here. Only type 1 also asks the host
        // activity to close.
        int closeType = getArguments().getInt("close_type", 2);
        if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(true));
        }
    }

    @Override
    public void closeDialog() {
        int closeType = getArguments().getInt("close_type", 2);
        // Type 2 just dismisses, and type 1 posts the close event first. Any other value leaves
        // the dialog open.
        if (closeType == 2) {
            dismissAllowingStateLoss();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(true));
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void handleClose() {
        int closeType = getArguments().getInt("close_type", 2);
        // Type 2 does not dismiss here. It calls onCloseRequested and then stops the live session.
        // Type 1 closes the host activity and the dialog.
        if (closeType == 2) {
            CLog.i("SDKBaseDialogFragment", "onCloseAct");
            onCloseRequested();
            LiveTaskHolder.stopLive();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(true));
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save) {
            // onViewCreated sets the tag to FALSE, which means saving is off. A tag of TRUE, or
            // one that is not a Boolean, lets the save go ahead.
            if (v.getTag() instanceof Boolean && !(Boolean) v.getTag()) {
                return;
            }
            // The loading overlay is shown before the title check starts, and the callback is
            // given both this fragment and the title text as it was when clicked.
            showLoadingWithTheme("", R.style.dialog_tran_no_background);
            final String liveTitle = titleInput.getText().toString();
            CcUtils.searchWord(liveTitle, new LivePersonTitleCallback(this, liveTitle), null);
        } else if (id == R.id.tv_copy) {
            String linkUrl = addressView.getText().toString();
            // The link is placed into a resource string, so the clipboard gets a full message
            // rather than the bare URL.
            String copyText = ResourceHelper.getString(R.string.ccrlsdk_text_copy_open_live_msg, linkUrl);
            ClipboardManager cm = (ClipboardManager)
                    AppContextHolder.getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
            // When the clipboard service is not available, a failure toast is shown instead of
            // copying.
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("", String.valueOf(copyText));
                cm.setPrimaryClip(clipData);
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_copy_open_live_msg_success,
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_copy_failure,
                        Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.tv_logout) {
            // Activities and dialogs are torn down first, and logout runs last.
            AppActivityManager.instance.finishAllActivities();
            AppDialogFragmentManager.instance.dismissAllDialogFragments();
            LiveEndConfig.logout();
        }
    }

    @Override
    public void onDestroy() {
        ResourceHelper.unregisterEventBus(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FansNumUpdateEvent fansNumUpdateEvent) {
        CLog.i("LivePersonDialogFragment", "onEvent FansNumUpdateEvent refreshFansNum()");
        refreshFansNum3();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration comes before fetchFans, so an update event posted for that fetch can reach
        // onEvent. onDestroy unregisters.
        ResourceHelper.registerEventBus(this);

        ImageView headerView = (ImageView) findViewById(R.id.img_anchor_avatar);
        ImageHelper.showFaceOrImage(AppContextHolder.getContext(), headerView, UserConfig.getUserPUrl(),
                UserConfig.getUserPType());
        TextView anchorName = (TextView) findViewById(R.id.tv_anchor_name);
        anchorName.setText(UserConfig.getUserNickName());

        UserInfoController.getInstance().fetchFans(StringUtil.parseIntSafe(UserInfoController.getInstance().uid));
        // The stored count is shown at once and is replaced when FansNumUpdateEvent arrives.
        refreshFansNum3();

        addressView = (TextView) findViewById(R.id.tv_live_address);
        // The path is the user's CC ID followed by "/", which buildWebUrl turns into the shared
        // address.
        String liveAddress = CcUtils.buildWebUrl(StringUtils2.newBuilder("")
                .append(UserConfig.getUserCCID()).append("/")
                .toString());
        addressView.setText(liveAddress);

        titleInput = (EditText) findViewById(R.id.ev_live_title);
        titleInput.setText(LiveInfoManager.getInstance().getLiveTitle());

        TextView saveTitle = (TextView) findViewById(R.id.tv_save);

        // Saving starts disabled, and the text watcher is handed this button.
        saveTitle.setTag(Boolean.FALSE);

        // This puts the cursor after the existing title. It calls length, so the title must not be
        // null.
        titleInput.setSelection(LiveInfoManager.getInstance().getLiveTitle().length());
        titleInput.addTextChangedListener(new LivePersonTitleWatcher(this, saveTitle));

        saveTitle.setOnClickListener(this);
        TextView copyLiveText = (TextView) findViewById(R.id.tv_copy);
        copyLiveText.setOnClickListener(this);

        initTopBar("");

        int closeType = getArguments().getInt("close_type", 2);
        // Type 1 sends CloseActivityEvent(false) when the dialog opens, and the close paths later
        // send it with true.
        if (closeType == 1) {
            EventBus.getDefault().post(new CloseActivityEvent(false));
        }
        String from = getArguments().getString("from");
        // When opened from the floating window, the back button is hidden, so the user has to
        // close another way.
        if (TextUtils.equals(from, "from_float_window")) {
            topBackButton.setVisibility(View.GONE);
        }
        TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
        // The logout action appears only when the dialog is opened from the settings activity and
        // the login is valid. Otherwise it stays hidden and has no click listener.
        if (TextUtils.equals(from, "from_setting_activity") && LoginManager.getInstance().isUrsLoginValid()) {
            tvLogout.setVisibility(View.VISIBLE);
            tvLogout.setOnClickListener(this);
        } else {
            tvLogout.setVisibility(View.GONE);
        }
    }

    public static void show(String from, int closeType) {
        if (AppContextHolder.getCurrentActivity() != null) {
            DialogFragment fragment = new LivePersonDialogFragment();
            Bundle args = new Bundle();
            // These keys must match the "close_type" and "from" reads in the close and view-setup
            // methods, or those fall back to their defaults.
            args.putInt("close_type", closeType);
            args.putString("from", from);
            fragment.setArguments(args);
            CcUtils.showFragmentSafely(AppContextHolder.getCurrentActivity(), AppContextHolder.getCurrentActivity().getFragmentManager(), fragment);
        }
    }

}
