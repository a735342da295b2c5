/*
 * Shows the summary screen after a live session ends. It reads duration and fan growth from the
 * LiveInfoManager singleton and reports the live time through CcUtils.reportLiveTime. While open,
 * it stays registered as a duration listener, so each duration update redraws the duration and
 * reports again. Leaving by the back key reopens live settings for the stored anchor and room.
 */
package com.netease.ccrlsdk.live.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import meltefen.BackClickListener;
import meltefen.CcUtils;
import meltefen.CticketResponseCallback;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LiveEndActivity extends BaseActivity implements LiveInfoManager.DurationListener {
    public String TAG = "LiveEndActivity";
    public TextView cticketView;
    /**
     * 退出当前直播 -> 返回配置界面（编辑和预览）
     */
    public final void returnToLiveSetting() {
        // Passes the anchor and room ids from the session singleton, which must still hold them at
        // this point.
        LiveSettingActivity.launchLiveSetting(LiveInfoManager.getInstance().liveAnchorId,LiveInfoManager.getInstance().liveRoomId);
        finish();
    }


    public final void reportReceivedCticket() {
        // No report is sent when the total is 0, which happens when the summed entries are under
        // 1000.
        if (LiveInfoManager.getInstance().getTotalDuration() <= 0) {
            return;
        }
        // intValue keeps only the low 32 bits of the long total.
        int duration = Long.valueOf(LiveInfoManager.getInstance().getTotalDuration()).intValue();
        CcUtils.reportLiveTime(UserConfig.getUserIntUID(), duration, new CticketResponseCallback(this));
    }


    public TextView durationView;


    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // The default handling finishes this screen, and then the settings screen is opened.
        super.onBackPressed();
        returnToLiveSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_activity_live_end);
        initTitle("");
        // Both the title bar and the top back button are hidden, leaving btn_back_main as the
        // on-screen exit.
        CcUtils.setViewVisibility(titleBarView, View.GONE);

        durationView = findViewById(R.id.tv_live_duration);
        durationView.setText(LiveInfoManager.getInstance().getFormattedDuration());
        cticketView = findViewById(R.id.tv_receive_cticket);

        TextView fansNumView = findViewById(R.id.tv_fans_num);
        String fansIncrease = LiveInfoManager.getInstance().getFansIncrease();
        fansNumView.setText(fansIncrease);


        View btnBack = findViewById(R.id.ccrlsdk_btn_topback);
        btnBack.setVisibility(View.GONE);

        findViewById(R.id.btn_back_main).setOnClickListener(new BackClickListener(this));
        LiveInfoManager liveInfoManager = LiveInfoManager.getInstance();
        // The contains check keeps a recreated or repeated onCreate from registering this activity
        // twice. onDestroy removes it, so the singleton does not keep a destroyed screen.
        if (!liveInfoManager.durationListeners.contains(this)) {
            liveInfoManager.durationListeners.add(this);
        }

        // Sends the first report as soon as the screen is built.
        reportReceivedCticket();


    }


    @Override
    public void onDestroy() {
        LiveInfoManager.getInstance().durationListeners.remove(this);
        super.onDestroy();
    }

    public static void start(Context context){
        Intent it = new Intent(context,LiveEndActivity.class);
        // An Application context has no task to start into, so it needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts the screen in its own task.
        if (context instanceof Application) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    public static String formatCticketCount(String ticketCount) {
        String cticket = ticketCount;
        // The text must parse as a float; otherwise Float.valueOf throws.
        float tickets = Float.valueOf(cticket);
        // Counts above 9999 are scaled to units of ten thousand and rounded half-up to one
        // decimal: 12345 gives 1.2345, then 1.2. Smaller counts are truncated: 12.7 gives 12.
        if (tickets > 9999) {
            BigDecimal b = new BigDecimal((tickets / 10000f));
            return String.format("", b.setScale(1, RoundingMode.HALF_UP));
        } else {
            return String.valueOf((int) tickets);
        }
    }

    @Override
    public void onDurationChanged(long totalSeconds) {
        // Updates are ignored until onCreate has found the duration view. The value shown comes
        // from the argument, not from getTotalDuration.
        if (durationView != null) {
            durationView.setText(LiveInfoManager.getInstance().formatDuration(totalSeconds));
            reportReceivedCticket();
        }
    }
}
