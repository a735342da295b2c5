package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.HostConfig;
import com.netease.mpay.widget.UiUtils;

import java.util.Locale;

/**
 * The anti-addiction copy's floating countdown: the play time left (mm:ss) over the game's
 * window, where the game placed it (x and y type 1 start, 2 centre, 3 end, with the offsets in
 * px). Tapping it asks for the real-name check.
 */
public class CountdownFloat {

    public interface RealnameListener {
        void onRealnameClick();
    }

    private final Activity activity;
    private RealnameListener listener;
    private TextView view;

    public CountdownFloat(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RealnameListener listener) {
        this.listener = listener;
    }

    public void showCountdown(long seconds) {
        if (view == null) {
            view = new TextView(activity);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0x99000000);
            int padding = UiUtils.dpToPx(6);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRealnameClick();
                    }
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshLayout();
        updateTime(seconds);
    }

    public void updateTime(long seconds) {
        if (view != null) {
            view.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    public void refreshLayout() {
        if (view == null) {
            return;
        }
        HostConfig config = AntiAddiction.getInstance().getConfig();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity(config.getStateA(), Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT)
                | gravity(config.getStateB(), Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM);
        params.leftMargin = params.rightMargin = config.getTypeA();
        params.topMargin = params.bottomMargin = config.getTypeB();
        view.setLayoutParams(params);
    }

    private static int gravity(int type, int start, int centre, int end) {
        return type == 2 ? centre : type == 3 ? end : start;
    }

    public void dismiss() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }
}
