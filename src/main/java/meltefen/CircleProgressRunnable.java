/*
 * Advances a CircleProgressBar's angle by the bar's speed on each tick, redraws it, and
 * reschedules the bar's runnable every 15 ms while the bar has a handler.
 */
package meltefen;

import com.netease.cc.widget.CircleProgressBar;

public class CircleProgressRunnable implements Runnable{

    public final CircleProgressBar bar;

    public CircleProgressRunnable(CircleProgressBar circleProgressBar) {
        this.bar = circleProgressBar;
    }

    @Override
    public void run() {
        CircleProgressBar.setAngle(bar, CircleProgressBar.getAngle(bar) + CircleProgressBar.getSpeed(bar));
        // Wraps past a full turn: angle 355 with speed 10 gives 365, which resets to 0; exactly
        // 360 is kept.
        if (CircleProgressBar.getAngle(bar) > 360) {
            CircleProgressBar.setAngle(bar,0);
        }

        if (CircleProgressBar.getHandler(bar) != null) {
            CircleProgressBar.getHandler(bar).postDelayed(CircleProgressBar.getRunnable(bar), 15);
        }
        bar.invalidate();
    }
}
