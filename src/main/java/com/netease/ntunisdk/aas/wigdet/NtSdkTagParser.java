/*
 * Turns text marked with <ntsdk ...>...</ntsdk> tags into styled, clickable text in a TextView.
 * parseNtSdkTags splits the input into an ordered list of NtSdkString segments: plain ones for
 * text between tags, and tagged ones whose attribute string applyAttributes copies into fields
 * such as action, href, color, bold and underline. setNtSdkStrings2TextView then rebuilds the
 * TextView from that list, one SpannableString per segment, and turns each known action into a
 * ClickableSpan that calls an OnSpanClickListener. A listener's realname click reaches the
 * AASCallback that registerAASCallback stores statically, and every listener instance shares it.
 */
package com.netease.ntunisdk.aas.wigdet;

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

import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NtSdkTagParser {
    /**
     * Walks the tag matches from left to right. For each match it first emits any text before the
     * match as a plain segment, then the tag content as a styled segment, and at the end it emits
     * the text after the last match. For example a<ntsdk bold="true">b</ntsdk>c yields plain "a",
     * bold "b" and plain "c". Null or empty input gives an immutable empty list, and text without
     * tags gives one plain segment.
     */
    public static List<NtSdkString> parseNtSdkTags(String text) {
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        }

        List<NtSdkString> list = new ArrayList<>();

        Matcher matcher = tagPattern.matcher(text);
        // Index just past the previous match; the gap from here to the next match start is
        // untagged text.
        int lastMatchEnd = 0;

        while (matcher.find()) {
            String attributes = matcher.group(1);
            String content = matcher.group(2);

            // Skipped when two tags are adjacent or the text starts with a tag, so no empty plain
            // segments are created.
            if (lastMatchEnd < matcher.start()) {
                String pureText = text.substring(lastMatchEnd, matcher.start());
                NtSdkString ntsdk = new NtSdkString(pureText);
                list.add(ntsdk);
            }

            NtSdkString ntsdk = new NtSdkString(content, attributes);
            applyAttributes(ntsdk);
            list.add(ntsdk);

            lastMatchEnd = matcher.end();
        }

        if (lastMatchEnd < text.length()) {
            String pureText = text.substring(lastMatchEnd);
            NtSdkString ntsdk = new NtSdkString(pureText);
            list.add(ntsdk);
        }

        return list;
    }

    /**
     * Both quantifiers are lazy, so each match ends at the first closing tag and nested tags are
     * not paired. Dot does not match line breaks, so a tag whose content spans lines stays plain
     * text. The opening tag needs a space after ntsdk.
     */
    private static final Pattern tagPattern = Pattern.compile("<ntsdk (.*?)>(.*?)</ntsdk>");
    /**
     * Captures name="value" pairs. The value may not contain whitespace, so a quoted value with a
     * space is not matched at all.
     */
    private static final Pattern attributePattern = Pattern.compile("(\\w*)=\"(\\S*)\"");

    /**
     * Fills the segment's fields from its raw attribute string. Names outside the switch are
     * ignored, and a later duplicate name overwrites an earlier one.
     */
    private static void applyAttributes(NtSdkString ntSdkString) {
        Matcher matcher = attributePattern.matcher(ntSdkString.attributes);

        while (matcher.find()) {
            String name = matcher.group(1);
            String value = matcher.group(2);

            // An empty name or value, such as color="", leaves the field at its prior value.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }

            switch (name) {
                case "action":
                    ntSdkString.action = value;
                    break;
                case "href":
                    ntSdkString.href = value;
                    break;
                case "open_type":
                    ntSdkString.openType = value;
                    break;
                case "bold":
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text gives false.
                    ntSdkString.bold = Boolean.parseBoolean(value);
                    break;
                case "underline":
                    ntSdkString.underline = Boolean.parseBoolean(value);
                    break;
                case "color":
                    // Rewrites a hex prefix so Color.parseColor can read it later; for example
                    // 0xFF8800 becomes #FF8800.
                    value = value.replaceAll("^0[xX]", "#");
                    ntSdkString.color = value;
                    break;
            }
        }
    }

    public interface OnHandleExtraDataCallback {
        void onSuccess(String result);

        void onFailure(int code, String msg);
    }

    public interface OnColorReplacement {
        Integer replace2Color(String typeName);
    }

    public static class OpenLinkType {
        public static final int TYPE_WEBVIEW = 0;
        public static final int TYPE_BROWSER = 1;

        /**
         * Maps the open_type attribute to an int. Only "browser" selects TYPE_BROWSER; null,
         * "webview" and any other text fall back to TYPE_WEBVIEW.
         */
        public static int convert(String name) {
            if (name == null) {
                return TYPE_WEBVIEW;
            }
            switch (name) {
                case "browser":
                    return TYPE_BROWSER;
                case "webview":
                default:
                    return TYPE_WEBVIEW;
            }
        }
    }

    public static class OnSpanClickListener {
        /**
         * Static, so one registered callback serves every listener instance. Volatile, so a
         * registration made on one thread is seen by click handlers on the UI thread.
         */
        private static volatile AASCallback aasCallback;

        public static void registerAASCallback(AASCallback callback) {
            aasCallback = callback;
        }

        /**
         * When this returns true, the caller plays the click sound. The default only logs and
         * returns false, so no sound plays unless a subclass overrides it.
         */
        public boolean onOutLinkClicked(String href, String markedText) {
            LoggingCore.d("OnSpanClickListener: onOutLinkClicked: " + href + " " + markedText);
            return false;
        }

        public boolean onOpenLinkClicked(String href, int openType, String markedText) {
            LoggingCore.d("OnSpanClickListener: onOpenLinkClicked: " + href + ", openType: " + openType + ", " + markedText);
            return false;
        }

        /**
         * Calls onRefreshRealname on the registered AASCallback, and does nothing if none has been
         * registered.
         */
        protected void onRealnameClicked() {
            LoggingCore.d("OnSpanClickListener: onRealnameClicked");
            if (aasCallback != null) {
                aasCallback.onRefreshRealname();
            }
        }

        protected void onUrsRealnameClicked(String markedText) {
            LoggingCore.d("OnSpanClickListener: onUrsRealnameClicked");
        }

        protected void onFFRulesClicked(String markedText) {
            LoggingCore.d("OnSpanClickListener: onFFRulesClicked");
        }
    }

    public static class OnSpanClickWithOutLinkListener extends OnSpanClickListener {
        @Override
        protected void onUrsRealnameClicked(String markedText) {
            LoggingCore.d("OnSpanClickWithOutLinkListener: onUrsRealnameClicked");
        }
    }

    public static class RichTextView {
        TextView textView;
        OnSpanClickListener listener;

        public RichTextView(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;

            // A null listener is replaced with an OnSpanClickWithOutLinkListener, so spans built
            // for this view always get a listener from this constructor.
            if (listener == null) {
                this.listener = new OnSpanClickWithOutLinkListener();
            }
        }
    }

    /**
     * Convenience form that always uses the default OnSpanClickWithOutLinkListener.
     */
    public static void setNtSdkStrings2TextView(List<NtSdkString> list, OnColorReplacement replacement, TextView textView) {
        setNtSdkStrings2TextView(list, replacement, new RichTextView(textView, null));
    }

    /**
     * Replaces the TextView's text with the segments, in list order. A null or empty list, or a
     * null TextView, returns before the old text is cleared.
     */
    public static void setNtSdkStrings2TextView(List<NtSdkString> list, OnColorReplacement replacement, RichTextView rich) {
        if (list == null || list.size() <= 0) {
            return;
        }

        TextView _t = rich.textView;
        if (_t == null) {
            return;
        }

        final OnSpanClickListener clickListener = rich.listener;
        _t.setText("");
        // A movement method is needed for taps on a ClickableSpan to be dispatched. This subclass
        // also clears the selection after each touch.
        _t.setMovementMethod(new ClearSelectionLinkMovementMethod());

        for (NtSdkString tag : list) {
            // Each segment is styled as its own SpannableString and then appended. Its spans
            // therefore cover offsets 0 to its length and never spread into neighbouring segments.
            SpannableString s = new SpannableString(tag.content);
            if (tag.isPureText) {
                // 纯文本不设置任何样式
                _t.append(s);
                continue;
            }

            int contentLength = tag.content.length();

            if (!TextUtils.isEmpty(tag.color)) {

                // The replacement hook gets the first try at the color name. If it returns null,
                // Color.parseColor is used instead; it throws IllegalArgumentException for text it
                // cannot parse, leaving only the segments appended so far in the view.
                Integer newColor = null;
                if (replacement != null) {
                    newColor = replacement.replace2Color(tag.color);
                }

                if (newColor == null) {
                    newColor = Color.parseColor(tag.color);
                }

                s.setSpan(new ForegroundColorSpan(newColor), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!TextUtils.isEmpty(tag.action)) {
                ClickableSpan cs = null;

                // An unrecognised action leaves cs null, so that segment gets no click handling.
                switch (tag.action) {
                    case "outlink":
                        // Every span here overrides updateDrawState with an empty body, which
                        // drops ClickableSpan's default link color and underline. The text is then
                        // styled only by the color and underline attributes.
                        cs = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint tp) {
                            }

                            @Override
                            public void onClick(View widget) {
                                // The sound plays only when the listener reports that it handled
                                // the link. s.toString() passes the segment's own text as
                                // markedText.
                                if (clickListener != null && clickListener.onOutLinkClicked(tag.href, s.toString())) {
                                    SoundBox.getInstance().playSound(1);
                                }
                            }
                        };
                        break;
                    case "openlink":
                        cs = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint tp) {
                            }

                            @Override
                            public void onClick(View widget) {
                                if (clickListener != null) {
                                    // open_type is resolved at click time, so a missing attribute
                                    // opens in TYPE_WEBVIEW.
                                    int openType = OpenLinkType.convert(tag.openType);

                                    if (clickListener.onOpenLinkClicked(tag.href, openType, s.toString())) {
                                        SoundBox.getInstance().playSound(1);
                                    }
                                }
                            }
                        };
                        break;
                    case "realname":
                    case "native_realname":
                        cs = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint tp) {
                            }

                            @Override
                            public void onClick(View widget) {
                                // Realname, urs_realname and ff_rules clicks play the sound
                                // whenever a listener exists, unlike outlink and openlink, which
                                // depend on the listener's return value.
                                if (clickListener != null) {
                                    clickListener.onRealnameClicked();
                                    SoundBox.getInstance().playSound(1);
                                }
                            }
                        };
                        break;
                    case "urs_realname":
                    case "webview_realname":
                        cs = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint tp) {
                            }

                            @Override
                            public void onClick(View widget) {
                                if (clickListener != null) {
                                    clickListener.onUrsRealnameClicked(s.toString());
                                    SoundBox.getInstance().playSound(1);
                                }
                            }
                        };

                        break;
                        case "ff_rules":
                            cs = new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint tp) {
                                }

                                @Override
                                public void onClick(View widget) {
                                    if (clickListener != null) {
                                        clickListener.onFFRulesClicked(s.toString());
                                        SoundBox.getInstance().playSound(1);
                                    }
                                }
                            };

                            break;
                }

                if (cs != null) {
                    s.setSpan(cs, 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Bold and underline spans are added after any clickable span, and each covers the
            // whole segment.
            if (tag.bold) {
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (tag.underline) {
                s.setSpan(new UnderlineSpan(), 0, contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            _t.append(s);
        }
    }

    /**
     * LinkMovementMethod selects the touched link span. Removing the selection after every touch,
     * whatever the result, stops the link from staying highlighted.
     */
    static final class ClearSelectionLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // The super call runs first, so the click is still dispatched before the selection is
            // cleared.
            boolean ret = super.onTouchEvent(widget, buffer, event);

            Selection.removeSelection(buffer);
            return ret;
        }
    }
}
