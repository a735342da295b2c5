/*
 * Shows a string in a TextView with one or more clickable ranges, each drawn in its own colour
 * without an underline, and sends a click in a range to that range's listener.
 */
package com.netease.mpay.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Text with a clickable part drawn in its own colour.
 */
public class SpanUtils {

    /**
     * One clickable range: start and end are character indexes into the text (end not included),
     * color is the ARGB colour the range is drawn in.
     */
    public static class Span {
        final int start;
        final int end;
        final int color;
        final View.OnClickListener listener;

        public Span(int start, int end, int color, View.OnClickListener listener) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.listener = listener;
        }
    }

    public static void setClickableText(TextView textView, String text, final Span span) {
        setClickableText(textView, text, Collections.singletonList(span));
    }

    /**
     * Text with several clickable parts, each in its own colour.
     */
    public static void setClickableText(TextView textView, String text, List<? extends Span> spans) {
        SpannableString spannable = new SpannableString(text);
        // Each range gets its own ClickableSpan; ranges are applied in list order on the same
        // text.
        for (final Span span : spans) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    span.listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(span.color);
                    // Clears the underline a link is drawn with by default, so the range differs
                    // from the text around it only by colour.
                    ds.setUnderlineText(false);
                }
            }, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // no range would react.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
