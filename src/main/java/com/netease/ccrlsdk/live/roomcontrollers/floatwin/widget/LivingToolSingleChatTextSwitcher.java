/*
 * One-line chat ticker built on a TextSwitcher whose children are LivingToolSingleChatTextView
 * instances made by makeView, with rolling in and out animations. setText animates a new chat
 * message in, while setCurrentText swaps it in without animation. Both record the message and, for
 * spannable content, start loading it through a SingleChatTextUpdater. resetMarquee gives the
 * current child its full text width and the switcher width, then selects it to start its marquee.
 * Static helpers read and write the switcher's fields.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import meltefen.AppContextHolder;
import meltefen.ChatMessage;
import meltefen.GlobalLayoutListener;
import meltefen.ResourceHelper;
import meltefen.ResultCallback2;
import meltefen.RollingAnimationListener;
import meltefen.SingleChatCallback;
import meltefen.SingleChatTextUpdater;
import meltefen.SpannableText;

import com.netease.ccrecordlivesdk.R;

public class LivingToolSingleChatTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public ChatMessage currentMessage;
    public LivingToolSingleChatTextView.MarqueeCompleteListener marqueeListener;
    /**
     * Cleared by resetMarquee and set through the static setMarqueeRunning.
     */
    public boolean marqueeRunning = false;

    public LivingToolSingleChatTextSwitcher(Context context) {
        this(context, null);
    }

    public LivingToolSingleChatTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        Animation inAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.ccrlsdk_anim_rolling_text_in);
        Animation outAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.ccrlsdk_anim_rolling_text_out);
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        inAnim.setAnimationListener(new RollingAnimationListener(this));
        // setFactory immediately creates the switcher's two children through makeView.
        setFactory(this);
        setInAnimation(inAnim);
        setOutAnimation(outAnim);
    }

    public static boolean setMarqueeRunning(LivingToolSingleChatTextSwitcher textSwitcher, boolean running) {
        textSwitcher.marqueeRunning = running;
        return running;
    }

    public static ChatMessage getCurrentMessage(LivingToolSingleChatTextSwitcher textSwitcher) {
        return textSwitcher.currentMessage;
    }

    /**
     * Size unit 2 is scaled pixels, giving 14sp white single-line text centred vertically at the
     * left.
     */
    public View makeView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new LivingToolSingleChatTextView(AppContextHolder.getContext(), null, 0);
        layoutParams.gravity = Gravity.CENTER | Gravity.LEFT;
        textView.setMinHeight(ResourceHelper.getDimen(R.dimen.ccrlsdk_game_room_chat_item_min_height));
        textView.setTextSize(2, 14.0f);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener, so a detached switcher no longer calls it.
        marqueeListener = null;
    }

    /**
     * Same as setText but without the switch animation. chatMessage must not be null, and plain or
     * null text skips the load step.
     */
    public void setCurrentText(ChatMessage chatMessage) {
        Spanned text = chatMessage.getText();
        if (text != null && (text instanceof SpannableText)) {
            ((SpannableText) text).load((TextView) null, (BaseAdapter) null, (ResultCallback2) new SingleChatTextUpdater(this, chatMessage));
        }
        setCurrentText(text);
        this.currentMessage = chatMessage;
    }

    public void setOnMarqueeCompleteListener(LivingToolSingleChatTextView.MarqueeCompleteListener listener) {
        this.marqueeListener = listener;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
    }

    public void setText(ChatMessage chatMessage) {
        Spanned text = chatMessage.getText();
        if (text != null && (text instanceof SpannableText)) {
            ((SpannableText) text).load((TextView) null, (BaseAdapter) null, (ResultCallback2) new SingleChatTextUpdater(this, chatMessage));
        }
        // Animates to the new text, then remembers the message.
        setText(text);
        this.currentMessage = chatMessage;
    }

    public boolean isMarqueeRunning() {
        return this.marqueeRunning;
    }

    /**
     * Clears the running flag and notifies the listener, which must be a SingleChatCallback. It
     * then measures the current child with no width limit to get its full text width. Example:
     * text 420 px wide in a switcher measured at 300 gives textWidth 420 and containWidth 300, and
     * selecting the child restarts its marquee.
     */
    public static void resetMarquee(LivingToolSingleChatTextSwitcher textSwitcher) {
        textSwitcher.marqueeRunning = false;
        if (textSwitcher.marqueeListener != null) {
            ((SingleChatCallback) textSwitcher.marqueeListener).onMarqueeComplete();
        }
        if (textSwitcher.getCurrentView() != null) {
            LivingToolSingleChatTextView textView = (LivingToolSingleChatTextView) textSwitcher.getCurrentView();
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textView.measure(spec, spec);
            textView.setTextWidth(textView.getMeasuredWidth());
            // The switcher's measured width comes from its last measure pass and is 0 before the
            // first one.
            textView.setContainWidth(textSwitcher.getMeasuredWidth());
            textView.setSelected(true);
        }
    }

    // 原样返回传入的值
    public static int identity(LivingToolSingleChatTextSwitcher textSwitcher, int value) {
        return value;
    }
}
