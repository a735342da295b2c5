/*
 * Runnable that caps the bar's current progress at 360 and then asks the bar to redraw.
 */
package meltefen;

import com.netease.cc.widget.CircleProgressBar;

/**
 * 加载中圆环进度刷新
 */
public class CircleProgressUpdater implements Runnable {

    public final CircleProgressBar progressBar;

    public CircleProgressUpdater(CircleProgressBar pb) {
        progressBar = pb;
    }

    @Override
    public void run() {
        // curProgreess should never bigger than 360
        if (CircleProgressBar.getCurProgress(progressBar) > 360) {
            CircleProgressBar.setCurProgress(progressBar, 360.0f);
        }
        // Invalidate runs in every case, so the bar redraws even when no capping was needed.
        progressBar.invalidate();
    }
}
