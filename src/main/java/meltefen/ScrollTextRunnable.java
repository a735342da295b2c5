/*
 * Advances one marquee step on a LivingToolSingleChatTextView and reposts itself every 20 ms until
 * the remaining repeats run out. Text that fits its parent completes at once. A paused marquee
 * only resets the offset and is not reposted.
 */
package meltefen;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextView;

/**
 * 文字跑马灯滚动逻辑，每 20ms 滚动一次
 */
public class ScrollTextRunnable implements Runnable {
    public final LivingToolSingleChatTextView textView;

    public ScrollTextRunnable(LivingToolSingleChatTextView livingToolSingleChatTextView) {
        this.textView = livingToolSingleChatTextView;
    }

    @Override
    public void run() {
        boolean stopped = false;
        // Text no wider than its parent never scrolls; the listener is told the marquee is
        // complete and nothing is reposted.
        if (LivingToolSingleChatTextView.getTextWidth(this.textView) <= LivingToolSingleChatTextView.getParentWidthOf(this.textView)) {
            if (LivingToolSingleChatTextView.getMarqueeCompleteListener(this.textView) != null) {
                LivingToolSingleChatTextView.getMarqueeCompleteListener(this.textView).onMarqueeComplete();
            }
        } else if (LivingToolSingleChatTextView.isMarqueePaused(this.textView)) {
            // The offset is reset to 0 and the runnable is not reposted, so scrolling continues
            // only if it is posted again.
            LivingToolSingleChatTextView.setScrollOffset(this.textView, 0);
        } else {
            // Each tick adds the value from getMaxRepeatCount to the offset as the step size.
            LivingToolSingleChatTextView.setScrollOffset(this.textView, LivingToolSingleChatTextView.getScrollOffset(this.textView) + LivingToolSingleChatTextView.getMaxRepeatCount(this.textView));
            this.textView.scrollTo(LivingToolSingleChatTextView.getScrollOffset(this.textView), 0);
            // A pass ends when scrollX reaches textWidth minus parentWidth; for example, text 500
            // wide in a 200-wide parent ends at scrollX 300. A zero text width skips this check.
            if (LivingToolSingleChatTextView.getTextWidth(this.textView) != 0 && this.textView.getScrollX() >= LivingToolSingleChatTextView.getTextWidth(this.textView) - LivingToolSingleChatTextView.getParentWidthOf(this.textView)) {
                LivingToolSingleChatTextView.decrementRemainingRepeats(this.textView);
                if (LivingToolSingleChatTextView.getRemainingRepeats(this.textView) <= 0) {
                    if (LivingToolSingleChatTextView.getMarqueeCompleteListener(this.textView) != null) {
                        LivingToolSingleChatTextView.getMarqueeCompleteListener(this.textView).onMarqueeComplete();
                    }
                    stopped = true;
                } else {
                    // The next pass starts at the negative parent width, so the text re-enters
                    // from the right edge; with a parent 200 wide it restarts at -200.
                    LivingToolSingleChatTextView.setScrollOffset(this.textView, -LivingToolSingleChatTextView.getParentWidthOf(this.textView));
                }
            }
            if (!stopped) {
                this.textView.postDelayed(this, 20);
            }
        }
    }
}
