/*
 * Shows the end-of-live summary dialog with the session duration, the follower gain and a ticket
 * field, and sends the total duration to the server. On view creation it fills the views,
 * registers itself as a duration listener and makes a first report. Each later duration change
 * refreshes the text and reports again. Closing, whether by the close path or the back button's
 * listener, goes to the live settings screen before dismissing, and onDestroy removes the
 * listener.
 */
package com.netease.ccrlsdk.live.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import meltefen.AppContextHolder;
import meltefen.CcUtils;
import meltefen.LiveEndConfig;
import meltefen.LiveEndDialogCloseListener;
import meltefen.LiveEndRequestCallback;

import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LiveEndDialogFragment extends BaseSDKDialogFragment implements
        LiveInfoManager.DurationListener {

    public TextView durationView;

    public TextView receiveTicketView;

    public final void openLiveSettings() {
        String liveAnchorId = LiveInfoManager.getInstance().liveAnchorId;
        String liveRoomId = LiveInfoManager.getInstance().liveRoomId;
        if (LiveEndConfig.useDialogStyle) {
            LiveSettingDialogFragment.show(liveAnchorId, liveRoomId);
        } else {
            LiveSettingActivity.launchLiveSetting(liveAnchorId, liveRoomId);
        }
        // Dismissal comes after the settings screen is launched, and uses the state-loss variant
        // so the dialog still closes if state has already been saved.
        dismissAllowingStateLoss();
    }

    public final void requestReceiveTicket() {
        // A zero or negative total sends nothing, so a live that never started makes no report.
        if (LiveInfoManager.getInstance().getTotalDuration() <= 0L) {
            return;
        }
        // intValue keeps only the low 32 bits of the long, so the server receives an int; a total
        // of 3600 is sent as 3600.
        int reportDuration = Long.valueOf(LiveInfoManager.getInstance().getTotalDuration()).intValue();
        CcUtils.reportLiveTime(UserConfig.getUserIntUID(), reportDuration, new LiveEndRequestCallback(this));
    }

    @Override
    public void closeDialog() {
        openLiveSettings();
    }

    @Override
    public void onDestroy() {
        // This removal pairs with the registration in onViewCreated, so a destroyed dialog gets no
        // further duration callbacks.
        LiveInfoManager.getInstance().durationListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_live_end;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopBar("");
        CcUtils.setViewVisibility(topBackButton, View.GONE);
        durationView = (TextView) findViewById(R.id.tv_live_duration);
        durationView.setText(LiveInfoManager.getInstance().getFormattedDuration());
        receiveTicketView = (TextView) findViewById(R.id.tv_receive_cticket);
        TextView followerNumView = (TextView) findViewById(R.id.tv_fans_num);
        followerNumView.setText(LiveInfoManager.getInstance().getFansIncrease());
        findViewById(R.id.ccrlsdk_btn_topback).setVisibility(View.GONE);
        findViewById(R.id.btn_back_main).setOnClickListener(
                new LiveEndDialogCloseListener(this));

        LiveInfoManager manager = LiveInfoManager.getInstance();
        // The contains check stops a second registration if the view is created again, which would
        // otherwise double every text update and report.
        if (!manager.durationListeners.contains(this)) {
            manager.durationListeners.add(this);
        }

        requestReceiveTicket();
    }

    @Override
    public void onDurationChanged(long duration) {
        // durationView is set only in onViewCreated, so a callback that arrives before the view
        // exists is ignored, including its report.
        if (durationView != null) {
            durationView.setText(LiveInfoManager.getInstance().formatDuration(duration));
            requestReceiveTicket();
        }
    }

    public static void openSettings(LiveEndDialogFragment dialog) {
        dialog.openLiveSettings();
    }

    public static TextView getReceiveTicketView(LiveEndDialogFragment dialog) {
        return dialog.receiveTicketView;
    }

    // Counts above 9999 are shown in units of ten thousand with one decimal place.
    public static String formatCount(String count) {
        // Float.valueOf throws on null or non-numeric text. A count of "9999" is not above the
        // threshold and returns "9999", and "12.7" is cut to "12".
        float temp = Float.valueOf(count);
        if (temp > 9999f) {
            // For 12345 the scaled value is 1.2345, which HALF_UP at one place rounds to 1.2.
            return String.format("", new BigDecimal(temp / 10000).setScale(
                    1, RoundingMode.HALF_UP));
        }
        else {
            return String.valueOf((int) temp);
        }
    }

    public static void show() {
        // When there is no current activity, nothing is shown and no fragment is created.
        if (AppContextHolder.getCurrentActivity() != null) {
            LiveEndDialogFragment fragment = new LiveEndDialogFragment();
            CcUtils.showFragmentSafely(AppContextHolder.getCurrentActivity(), AppContextHolder.getCurrentActivity().getFragmentManager(), fragment);
        }
    }
}
