package meltefen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat faces the room knows, by tag, and their drawables.
 */
public class EmojiManager {
    private static final Map<String, Emoji> EMOJI_MAP = new LinkedHashMap<>();

    public static Map<String, Emoji> getEmojiMap() {
        return EMOJI_MAP;
    }

    public static void register(Emoji emoji) {
        EMOJI_MAP.put(emoji.tag, emoji);
    }

    /** The face's drawable, or null for a tag no face has. */
    public static Drawable getDrawable(Context context, String tag, boolean animated, boolean large) {
        Emoji emoji = tag == null ? null : EMOJI_MAP.get(tag);
        if (context == null || emoji == null || emoji.resId == 0) {
            return null;
        }
        return context.getResources().getDrawable(emoji.resId);
    }
}
