/*
 * PopupWindow subclass that carries a Builder holding its layout settings and a weakly held anchor
 * view, plus an optional Handler for posted work. Dismissal clears that Handler's pending messages
 * before closing, and a helper turns a configured width or height into a measure spec.
 */
package meltefen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;

/**
 * 自定义PopupWindow
 */
public class CustomPopupWindow extends PopupWindow {

    public String tag;

    public Builder config;
    public Handler handler;

    public static void setConfig(CustomPopupWindow window, Builder config) {
        window.config = config;
    }

    @Override
    public void dismiss() {
        // Pending callbacks are dropped so none run against a closed window, and the field is
        // nulled so a second dismiss skips this block.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // super.dismiss runs only while showing, but the log line is written on every call.
        if (isShowing()) {
            super.dismiss();
        }
        CLog.i(tag, "PopupWindow: %s --- dismiss", tag);
    }

    /**
     * Precondition: config must already be set through setConfig before this is called.
     */
    public final boolean isAnchorViewAlive() {
        WeakReference<View> anchorView = config.anchorView;
        return anchorView != null && anchorView.get() != null;
    }

    // WRAP_CONTENT 不限制尺寸，其余按精确尺寸测量
    public final int getMeasureSpec(int spec) {
        int mode = spec == WindowManager.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec), mode);
    }

    public static class Builder<T extends Builder> {

        public int contentView;
        public int animStyle = R.style.fade_in_fade_out;
        public boolean focusable = true;
        public boolean outsideTouchable = false;
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        public Drawable background = new ColorDrawable(Color.TRANSPARENT);
        public int xOffset;
        public int gravity = Gravity.TOP | Gravity.START;
        public WeakReference<View> anchorView;
        public long timestamp;

        public static long getTimestamp(Builder builder) {
            return builder.timestamp;
        }

    }
}
