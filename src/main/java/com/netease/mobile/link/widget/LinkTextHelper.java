/*
 * Applies clickable, coloured ranges to a TextView's text. setLinkText wraps the message in a
 * SpannableString and lets each SpanMatcher attach its span. It turns on LinkMovementMethod only
 * when a LinkSpanRule actually added a span, because a ClickableSpan receives no clicks without
 * that movement method. ClickableLinkSpan paints its range and, when clicked, flags a LinkTextView
 * before it calls the listener.
 */
package com.netease.mobile.link.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public final class LinkTextHelper {

    public static void setLinkText(TextView view, String message, List<SpanMatcher> spans){
        // With a null or empty list the plain message is set, and any movement method already on
        // the view is left in place.
        if(spans != null && spans.size() > 0) {
            boolean hasLinkSpan = false;
            SpannableString spannableString = new SpannableString(message);
            for(SpanMatcher span: spans) {
                // matches is evaluated first, so every non-null rule applies its span even after
                // hasLinkSpan is true. The flag only records whether some LinkSpanRule returned
                // true.
                if(span != null && span.matches(spannableString) && !hasLinkSpan && span instanceof LinkSpanRule) {
                    hasLinkSpan = true;
                }
            }
            view.setText(spannableString);
            if(hasLinkSpan) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            view.setText(message);
        }
    }

    /**
     * Implementations may change the given text and report whether they applied anything.
     */
    public interface SpanMatcher {
        public abstract boolean matches(SpannableString str);
    }

    /**
     * Rules built through the public constructor always underline their range.
     */
    public static final class LinkSpanRule implements SpanMatcher {
        int end;
        boolean spanUnderline;
        int spanColor;
        View.OnClickListener spanListener;
        int start;

        public LinkSpanRule(int start, int end, int color, View.OnClickListener listener) {
            this(start, end, color, listener, (byte)0);
        }

        private LinkSpanRule(int start, int end, int color, View.OnClickListener listener, byte unused) {
            this.start = start;
            this.end = end;
            this.spanColor = color;
            this.spanUnderline = true;
            this.spanListener = listener;
        }

        @Override
        public boolean matches(SpannableString message) {
            // Requires a non-empty range and a listener: start 3 with end 3 adds nothing and
            // returns false. An index past the text length makes setSpan throw
            // IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
            // outside the link.
            if(end > start && this.spanListener != null) {
                message.setSpan(new ClickableLinkSpan(this.spanColor, this.spanUnderline, this.spanListener),
                        this.start, this.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
            return false;

        }
    }

    static final class ClickableLinkSpan extends ClickableSpan {
        private final int color;
        private final boolean underline;
        private final View.OnClickListener listener;
        ClickableLinkSpan(int color, boolean underline, View.OnClickListener listener) {
            this.color = color;
            this.underline = underline;
            this.listener = listener;
        }

        public void onClick(View widget) {
            // The flag is set before the listener runs, so the listener already sees it set.
            if(widget instanceof LinkTextView) {
                ((LinkTextView) widget).isLinkClicked = true;
            }
            this.listener.onClick(widget);
        }

        /**
         * Replaces the default link styling with the rule's own colour and underline choice.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
            ds.setUnderlineText(this.underline);
        }
    }

}
