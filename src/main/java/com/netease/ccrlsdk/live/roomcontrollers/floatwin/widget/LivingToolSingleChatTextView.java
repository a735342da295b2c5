/*
 * Single-line text view that runs its own marquee. Selecting or focusing it resets the scroll
 * state and posts a ScrollTextRunnable built on this view after 500 ms, while deselecting only
 * sets a pause flag. It always reports itself as neither focused nor selected through isFocused
 * and isSelected. textWidth and containWidth come from the owning switcher, and static helpers
 * expose the offset, widths and repeat counts outside the view.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewDebug;
import android.widget.TextView;

import meltefen.ScrollTextRunnable;

public class LivingToolSingleChatTextView extends TextView {

    /**
     * 文字控件宽度
     */
    public int textWidth = 0;

    /**
     * 滚动暂停标志
     */
    public boolean marqueePaused = false;

    /**
     * 滚动位移
     */
    public int scrollOffset = 0;

    /**
     * 包裹控件宽度
     */
    public int containWidth = 0;

    /**
     * 滚动次数
     */
    public int maxRepeatCount = 2;

    public MarqueeCompleteListener marqueeCompleteListener;

    /**
     * 剩余滚动次数
     */
    public int remainingRepeats = 1;

    public LivingToolSingleChatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivingToolSingleChatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getMarqueeRepeatLimit is fixed at 1, so a marquee starts with one remaining repeat.
        this.remainingRepeats = getMarqueeRepeatLimit();
        setMaxLines(1);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any pending scroll step, so none runs after detach.
        removeCallbacks(scrollRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 滚动逻辑
     */
    public final Runnable scrollRunnable = new ScrollTextRunnable(this);

    public static MarqueeCompleteListener getMarqueeCompleteListener(LivingToolSingleChatTextView view) {
        return view.marqueeCompleteListener;
    }

    private int getParentWidth() {
        // Width available for text; for example, containWidth 300 with padding 10 on each side
        // gives 280.
        return containWidth - getPaddingLeft() - getPaddingRight();
    }

    public static int getParentWidthOf(LivingToolSingleChatTextView view) {
        return view.getParentWidth();
    }

    /**
     * @return 跑马灯剩余重复次数
     */
    public static int getRemainingRepeats(LivingToolSingleChatTextView view) {
        return view.remainingRepeats;
    }

    /**
     * @return 获取文本宽度
     */
    public static int getTextWidth(LivingToolSingleChatTextView view) {
        return view.textWidth;
    }

    /**
     * 标记是否暂停
     */
    public static boolean isMarqueePaused(LivingToolSingleChatTextView view) {
        return view.marqueePaused;
    }

    /**
     * @return 跑马灯重复次数上限
     */
    @Override
    public int getMarqueeRepeatLimit() {
        // Constant, so each restart sets remainingRepeats back to 1.
        return 1;
    }

    /**
     * @return 获取重复次数
     */
    public static int getMaxRepeatCount(LivingToolSingleChatTextView view) {
        return view.maxRepeatCount;
    }

    /**
     * @return 获取滚动偏移量
     */
    public static int getScrollOffset(LivingToolSingleChatTextView view) {
        return view.scrollOffset;
    }

    /**
     * 设置滚动偏移量
     */
    public static int setScrollOffset(LivingToolSingleChatTextView view, int scrollOffset) {
        view.scrollOffset = scrollOffset;
        return scrollOffset;
    }

    /**
     * 滚动次数递减
     */
    public static int decrementRemainingRepeats(LivingToolSingleChatTextView view) {
        // Post-decrement: it returns the count before lowering it, so a count of 1 returns 1 and
        // leaves 0.
        return view.remainingRepeats--;
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        // Always false to callers of isFocused, whatever the real focus; onFocusChanged still
        // receives real focus changes.
        return false;
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isSelected() {
        // Always false as well, though setSelected still passes the state on and drives
        // updateMarquee.
        return false;
    }

    /**
     * Resets the pause flag, repeat count and offset, scrolls back to the start and cancels a
     * pending step, so repeated restarts never leave two steps queued.
     */
    public void restartMarquee() {
        this.marqueePaused = false;
        this.remainingRepeats = getMarqueeRepeatLimit();
        this.scrollOffset = 0;
        scrollTo(this.scrollOffset, 0);
        removeCallbacks(this.scrollRunnable);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect prevRect) {
        super.onFocusChanged(focused, direction, prevRect);
        // Gaining focus restarts the marquee and losing it pauses it.
        updateMarquee(focused);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The switcher's resetMarquee starts the marquee through this call.
        updateMarquee(selected);
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setContainWidth(int containWidth) {
        this.containWidth = containWidth;
    }

    public void setOnMarqueeCompleteListener(MarqueeCompleteListener listener) {
        this.marqueeCompleteListener = listener;
    }

    /**
     * @param selected 是否启动跑马灯
     */
    public void updateMarquee(boolean selected){
        // Scrolling starts after a 500 ms delay; restartMarquee has already removed any queued
        // step.
        if (selected) {
            restartMarquee();
            postDelayed(scrollRunnable, 500);
        } else {
            // Pausing only sets the flag and leaves the posted runnable in place.
            marqueePaused = true;
        }
    }

    /**
     * 滚动完成回调
     */
    public interface MarqueeCompleteListener {
        void onMarqueeComplete();
    }
}
