package meltefen;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatFaceInterpreter extends HighlightRuleBase {
    /**
     * Flag 2 is CASE_INSENSITIVE; the lazy group takes the shortest body up to the next closing
     * tag.
     */
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]", Pattern.CASE_INSENSITIVE);

    @Override
    public String process(String text) {
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        String result = text;
        while (matcher.find()) {
            String[] split = matcher.group(1).split(" ");
            // Only unknown faces whose tag has more than one part are replaced with the
            // noble-emoji label.
            if (EmojiManager.getDrawable(AppContextHolder.getContext(), split[0], false, false) == null && split.length > 1) {
                // Replaces every equal occurrence in the string, not only this match.
                result = result.replace(text.substring(matcher.start(), matcher.end()), "[贵族表情]");
            }
        }
        return result;
    }

    public static List<EmojiRange> parseFaces(SpannableString spannableString, boolean useEmojiSize) {
        try {
            Matcher matcher = EMOJI_PATTERN.matcher(spannableString);
            List<EmojiRange> ranges = new ArrayList<>();
            while (matcher.find()) {
                CenteredImageSpan spa;
                String tag = matcher.group(1).split(" ")[0];
                Drawable drawable = EmojiManager.getDrawable(AppContextHolder.getContext(), tag, false, false);
                if (drawable == null) {
                    continue;
                }
                Emoji emoji = EmojiManager.getEmojiMap().get(tag);
                // Type 5 emojis keep their own size and are the only ones returned as ranges.
                if (emoji == null || emoji.type != 5) {
                    if (useEmojiSize) {
                        int emojiSize = ResourceHelper.getDimension(R.dimen.ccrlsdk_emoji_size);
                        drawable.setBounds(0, 0, emojiSize, emojiSize);
                    } else if (drawable.getBounds().right < 1) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                    spa = new CenteredImageSpan(drawable, 2);
                } else {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    spa = new CenteredImageSpan(drawable, 3);
                    ranges.add(new EmojiRange(tag, matcher.start(), matcher.end()));
                }
                spannableString.setSpan(spa, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return ranges;
        } catch (NumberFormatException e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() NumberFormatException", e, new Object[0]);
        } catch (IllegalArgumentException e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() IllegalArgumentException", e, new Object[0]);
        } catch (Exception e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() error", e, new Object[0]);
        }
        // Any failure yields null rather than a partial list, though spans set before it stay.
        return null;
    }

    @Override
    public SpannableText highlight(SpannableText spannableText) {
        try {
            StyledText result;
            if (this.next != null) {
                result = this.next.result;
            }
            // The face ranges are not used here; only the spans added to the text matter.
            parseFaces(spannableText, false);
        } catch (Exception e) {
            CLog.w("TAG_ROOM_MSG", label + "  ChatFaceInterpreter doApply face error", e, new Object[0]);
        }
        return spannableText;
    }
}
