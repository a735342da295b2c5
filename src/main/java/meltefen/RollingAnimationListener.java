package meltefen;

import android.view.animation.Animation;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextSwitcher;

/**
 * While a new chat line rolls in the ticker counts as running; once it is in, its marquee starts.
 */
public class RollingAnimationListener implements Animation.AnimationListener {
    public final LivingToolSingleChatTextSwitcher switcher;

    public RollingAnimationListener(LivingToolSingleChatTextSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        LivingToolSingleChatTextSwitcher.setMarqueeRunning(switcher, true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LivingToolSingleChatTextSwitcher.resetMarquee(switcher);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
