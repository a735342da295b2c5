package com.netease.mpay.aas.origin.wigdet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.aas.origin.AasStatusCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the anti-addiction server's texts with &lt;ntsdk action=".." color=".." bold=".."
 * underline=".."&gt;..&lt;/ntsdk&gt; tags into styled text whose real-name and rule links
 * answer clicks.
 */
public class NtSdkTagParser {
    private static final Pattern tagPattern = Pattern.compile("<ntsdk (.*?)>(.*?)</ntsdk>");
    private static final Pattern attributePattern = Pattern.compile("(\\w*)=\"(\\S*)\"");

    /**
     * One piece of text: plain, or tagged with its style and action.
     */
    public static class TagText {
        public final String content;
        public final boolean isPureText;
        public String action;
        public String href;
        public String color;
        public boolean bold;
        public boolean underline;

        TagText(String content, boolean isPureText) {
            this.content = content;
            this.isPureText = isPureText;
        }
    }

    public interface OnHandleExtraDataCallback {
        void onSuccess(String result);

        void onFailure(int code, String msg);
    }

    public interface OnColorReplacement {
        Integer replace2Color(String colorTag);
    }

    /**
     * What a click on a tagged piece does; the real-name link by default tells the registered
     * anti-addiction client that real name is still to be set.
     */
    public static class OnSpanClickListener {
        private static volatile AasStatusCallback aasCallback;

        public static void registerAASCallback(AasStatusCallback callback) {
            aasCallback = callback;
        }

        public void onRealnameClicked() {
            AasStatusCallback callback = aasCallback;
            if (callback != null) {
                callback.onRealnameUpdate(false, true);
            }
        }

        public void onUrsRealnameClicked(String url) {
        }

        public void onFFRulesClicked(String url) {
        }
    }

    /**
     * A text view and the listener its links report to.
     */
    public static class ClickableSpanBinder {
        final TextView textView;
        final OnSpanClickListener listener;

        public ClickableSpanBinder(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener != null ? listener : new OnSpanClickListener();
        }
    }

    public static List<TagText> parse(String text) {
        List<TagText> list = new ArrayList<TagText>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        Matcher matcher = tagPattern.matcher(text);
        int lastEnd = 0;
        while (matcher.find()) {
            if (lastEnd < matcher.start()) {
                list.add(new TagText(text.substring(lastEnd, matcher.start()), true));
            }
            TagText tag = new TagText(matcher.group(2), false);
            Matcher attributes = attributePattern.matcher(matcher.group(1));
            while (attributes.find()) {
                String name = attributes.group(1);
                String value = attributes.group(2);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                    continue;
                }
                if ("action".equals(name)) {
                    tag.action = value;
                } else if ("href".equals(name)) {
                    tag.href = value;
                } else if ("color".equals(name)) {
                    tag.color = value.replaceAll("^0[xX]", "#");
                } else if ("bold".equals(name)) {
                    tag.bold = Boolean.parseBoolean(value);
                } else if ("underline".equals(name)) {
                    tag.underline = Boolean.parseBoolean(value);
                }
            }
            list.add(tag);
            lastEnd = matcher.end();
        }
        if (lastEnd < text.length()) {
            list.add(new TagText(text.substring(lastEnd), true));
        }
        return list;
    }

    public static void render(List<TagText> list, OnColorReplacement replacement, TextView textView) {
        render(list, replacement, new ClickableSpanBinder(textView, null));
    }

    public static void render(List<TagText> list, OnColorReplacement replacement, ClickableSpanBinder binder) {
        TextView view = binder.textView;
        if (view == null || list == null || list.isEmpty()) {
            return;
        }
        final OnSpanClickListener listener = binder.listener;
        view.setText("");
        view.setMovementMethod(new ClearSelectionLinkMovementMethod());
        for (final TagText tag : list) {
            final SpannableString s = new SpannableString(tag.content);
            int length = tag.content.length();
            if (!tag.isPureText) {
                if (!TextUtils.isEmpty(tag.color)) {
                    Integer color = replacement != null ? replacement.replace2Color(tag.color) : null;
                    s.setSpan(new ForegroundColorSpan(color != null ? color : Color.parseColor(tag.color)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ClickableSpan span = clickSpan(tag, s.toString(), listener);
                if (span != null) {
                    s.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (tag.bold) {
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (tag.underline) {
                    s.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            view.append(s);
        }
    }

    private static ClickableSpan clickSpan(final TagText tag, final String text, final OnSpanClickListener listener) {
        if (TextUtils.isEmpty(tag.action)) {
            return null;
        }
        final String link = TextUtils.isEmpty(tag.href) ? text : tag.href;
        if ("realname".equals(tag.action) || "native_realname".equals(tag.action)) {
            return new PlainClickSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onRealnameClicked();
                }
            };
        } else if ("urs_realname".equals(tag.action) || "webview_realname".equals(tag.action)) {
            return new PlainClickSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onUrsRealnameClicked(link);
                }
            };
        } else if ("ff_rules".equals(tag.action)) {
            return new PlainClickSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onFFRulesClicked(link);
                }
            };
        }
        return null;
    }

    /**
     * A link that keeps the look the tag gives it.
     */
    abstract static class PlainClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }

    static final class ClearSelectionLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean ret = super.onTouchEvent(widget, buffer, event);
            Selection.removeSelection(buffer);
            return ret;
        }
    }
}
