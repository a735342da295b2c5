/*
 * Drops any click that comes within 600 ms of the previous click and passes the rest to
 * onSingleClick.
 */
package meltefen;

import android.os.SystemClock;
import android.view.View;

/**
 * 兼容debounced click的接口
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime = 0L;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long time = SystemClock.uptimeMillis();
        // Example: clicks at 1000 and 1500 ms. The second is skipped, but lastClickTime still
        // moves to 1500, so clicks that keep coming less than 600 ms apart are all dropped.
        boolean skip = isWithinInterval(lastClickTime, time, 600L);
        lastClickTime = time;
        if (skip) {
            return;
        }

        onSingleClick(v);
    }

    public static boolean isWithinInterval(long lastInMillis, long nowInMillis, long ClickInterval) {
        // The bound is inclusive, so a gap of exactly 600 ms still counts as a repeat.
        return (nowInMillis - lastInMillis) <= ClickInterval;
    }
}
