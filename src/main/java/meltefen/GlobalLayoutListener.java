package meltefen;

import android.view.ViewTreeObserver;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextSwitcher;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextView;

/**
 * Keeps the ticker's text view told how wide the switcher is, so its marquee scrolls over the
 * right width after each layout.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LivingToolSingleChatTextSwitcher switcher;

    public GlobalLayoutListener(LivingToolSingleChatTextSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void onGlobalLayout() {
        if (switcher.getCurrentView() instanceof LivingToolSingleChatTextView) {
            ((LivingToolSingleChatTextView) switcher.getCurrentView()).setContainWidth(switcher.getMeasuredWidth());
        }
    }
}
