/*
 * Builds styled chat lines for game chat and gift messages by feeding text through a
 * MessageBuilder that holds a chain of interpreter and filter parts, then taking the built
 * SpannableText or StyledText. For live-game text, "#n" emoji tags are first swapped for emoji
 * values from EmojiManager before the chain runs. Gift lines are assembled from a GiftMessageModel
 * as a name, a praise word, the count plus gift name, the gift picture and optional combo text.
 * The two apply methods only set a badge on an existing ChatMessage, and setSpanIcon attaches a
 * centered image span to a given range.
 */
package meltefen;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ChatLiveGameIconInterpreter;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChannelMessageUtils extends BaseMessageUtils {
    /**
     * Matches a hash followed by digits, such as "#12" in "hi #12 there"; the numeric part selects
     * an emoji.
     */
    public static final Pattern emojiTagPattern = Pattern.compile("#[0-9]+", Pattern.CASE_INSENSITIVE);

    static {
        Pattern.compile("", Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[[0-9]*]", Pattern.CASE_INSENSITIVE);
    }

    public static void applyDecoration(JSONObject json, ChatMessage message) {
        if (json != null) {
            if (json.optJSONObject("") != null) {
                message.badge = new SpannableText("");
            }
        }
    }

    /**
     * A badge is set only for type 1 whose data object carries pack_id. A null json or any other
     * type leaves the message's badge untouched.
     */
    public static void applyPackBadge(JSONObject json, ChatMessage message) {
        JSONObject data;
        if (json != null && json.optInt("type") == 1 && (data = json.optJSONObject("data")) != null && data.has("pack_id") && data.has("")) {
            message.badge = new SpannableText("");
        }
    }

    /**
     * Emoji tags in content are replaced first. The result then runs through the game icon, the
     * sender highlight, the text interpreter and the face interpreter, in that order.
     */
    public static Spanned buildLiveGameMessage(String nick, String myNick, String content, ChatLiveGameIconInterpreter.LiveGameIconType icon, boolean isCCFrom) {
        // The HIDE icon type drops both the leading space and the myNick part from the formatted
        // name.
        String name = String.format("", new Object[]{icon == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : " ", nick, icon == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : String.format("", new Object[]{myNick})});
        String msg = content;
        Matcher m = emojiTagPattern.matcher(content);
        int offset = 0;
        // Walks each tag match found in the original content. offset tracks how far earlier
        // replacements have shifted positions in msg relative to content.
        while (true) {
            boolean w = m.find();
            if (!w) {
                break;
            }
            String tag = m.group();
            int id = StringUtil.parseIntOrDefault(tag.substring(1), -1);
            // Only ids 0 through 169 are considered. "#170", or a tag whose digits fail to parse
            // (giving -1), stays as plain text.
            if (id >= 0 && id <= 169) {
                int end = m.end();
                String rest = msg.length() > end ? msg.substring(end + offset) : "";
                // A tag directly followed by [/emts] is already wrapped and is left as it is.
                if (!rest.startsWith("[/emts]")) {
                    String validTag = String.format("", new Object[]{Integer.valueOf(id)});
                    Emoji emoji = null;
                    // Linear search over every emoji for the first non-hidden one whose tag
                    // contains the formatted id.
                    Iterator<Emoji> it = EmojiManager.getEmojiMap().values().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Emoji e = it.next();
                        if (!e.hide && e.tag.contains(validTag)) {
                            emoji = e;
                            break;
                        }
                    }
                    if (emoji != null) {
                        // Line breaks inside the emoji value become a space, so the replacement
                        // stays on one line.
                        String translated = emoji.value.replace("\r\n", " ");
                        int start = m.start() + offset;
                        // Example: replacing the 3-character tag "#12" with a 5-character value
                        // adds 2 to offset, so the next match's start in content maps to start
                        // plus 2 in msg.
                        offset += translated.length() - tag.length();
                        if (start >= 0 && start < msg.length()) {
                            // Searches from the mapped position and replaces only the first
                            // occurrence of the tag text found at or after it.
                            int foundIndex = msg.indexOf(tag, start);
                            if (foundIndex != -1) {
                                msg = msg.substring(0, foundIndex) + translated + msg.substring(tag.length() + foundIndex);
                            }
                        }
                    }
                }
            }
        }
        // MessageBuilder.build runs parts in insertion order, so the icon part handles the text
        // before the highlight and the interpreters do.
        MessageBuilder msgSpanBuilder = MessageBuilder.create(null, msg, nick, "ChannelMessageUtils_getLiveGameMsg").addPart(new ChatLiveGameIconInterpreter(icon));
        HighlightRule userFrom = new HighlightRule();
        if (isCCFrom) {
            String chatFromSource = ChatFromSpan.chatFromSource;
        }
        userFrom.name = name;
        userFrom.keyword = "";
        return msgSpanBuilder.addPart(userFrom).addPart(new ChatTextInterpreter()).addPart(new ChatFaceInterpreter()).build().styledText;
    }

    /**
     * Builds a live-game gift line from the name with its icon, the "give" word, the count plus
     * gift name, and the gift image. isForSelf switches the filter text of each highlight part.
     */
    public static Spanned buildLiveGameGiftMessage(String recentFromId, String nick, GiftMessageModel giftModel, boolean isForSelf, ChatLiveGameIconInterpreter.LiveGameIconType icon, boolean isCCFrom) {
        String name = String.format("", new Object[]{icon == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : " ", recentFromId, icon == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : String.format("", new Object[]{nick})});
        // Locale.CHINA fixes number formatting regardless of the device locale.
        String giftNumStr = String.format(Locale.CHINA, "", new Object[]{Integer.valueOf(giftModel.giftNum)});
        MessageBuilder msgSpanBuilder = MessageBuilder.create(null, "", recentFromId, "ChannelMessageUtils_getLiveGameGiftMessage").addPart(new ChatLiveGameIconInterpreter(icon));
        HighlightRule userFrom = new HighlightRule();
        userFrom.keyword = isForSelf ? "" : "";
        if (!isCCFrom) {
            String chatFromSource = ChatFromSpan.chatFromSource;
        }
        userFrom.name = name;
        TextOverlayFilter lightGiftText = new TextOverlayFilter(ResourceHelper.getString(R.string.ccrlsdk_text_give_2, new Object[0]));
        lightGiftText.filterText = isForSelf ? "" : "";
        MessageBuilder msgBuilder1 = msgSpanBuilder.addPart(userFrom).addPart(lightGiftText);
        TextOverlayFilter giftName = new TextOverlayFilter(StringUtils2.newBuilder(giftNumStr).append(giftModel.giftName).toString());
        giftName.filterText = isForSelf ? "" : "";
        return msgBuilder1.addPart(giftName).addPart(new GiftImageInterpreter(giftModel.giftPic)).build().styledText;
    }

    /**
     * message is the builder context, so every part is updated from it before processing. The
     * prefix is the nick followed by ": ".
     */
    public static StyledText buildGameChatMessage(ChatMessage message, String text) {
        MessageBuilder messageBuilder = MessageBuilder.create(message, text, message.nick + ": ", "ChannelMessageUtils_formatGameChat");
        HighlightRule highlightRule = new HighlightRule();
        highlightRule.keyword = "";
        TextOverlayFilter separator = new TextOverlayFilter(": ");
        separator.filterText = "";
        return messageBuilder.addPart(highlightRule).addPart(separator).addPart(new ChatFaceInterpreter()).addPart(new ImageTagFilter()).addPart(new ChatTextInterpreter()).build();
    }

    /**
     * The drawable is sized to its intrinsic width and height, then spanned over start up to, but
     * not including, end. A null tip or icon returns tip unchanged.
     */
    public static SpannableText setSpanIcon(SpannableText tip, int start, int end, Drawable icon) {
        if (tip != null && icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            tip.setSpan(new CenteredImageSpan(icon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return tip;
    }

    /**
     * Returns null for a null jo. Otherwise returns a type-2 ChatMessage whose fromId comes from
     * "fromid", whose nick comes from the parsed gift model, and whose giftContent is the built
     * styled gift line.
     */
    public static ChatMessage parseGameGiftMessage(JSONObject jo, boolean isForMe) {
        if (jo == null) {
            return null;
        }
        String playerGBId = jo.optString("fromid");
        GiftMessageModel giftMsgModel = GiftMessageModel.create(jo);
        ChatMessage m = new ChatMessage();
        m.fromId = playerGBId;
        System.currentTimeMillis();
        int ccid = jo.optInt("ccid");
        m.nick = giftMsgModel.fromNick;
        m.type = 2;
        String giftPraise = ResourceHelper.getString(R.string.ccrlsdk_text_give_2, new Object[0]);
        String giftNumStr = String.format(Locale.CHINA, "", new Object[]{Integer.valueOf(giftMsgModel.giftNum)});
        String giftName = giftMsgModel.giftName;
        int combo = giftMsgModel.combo;
        // Combo text appears only for a combo above 1: a combo of 3 yields the formatted combo
        // string, while a combo of 1 yields empty text.
        String comboText = combo > 1 ? ResourceHelper.getString(R.string.ccrlsdk_combo, new Object[]{Integer.valueOf(combo)}) : "";
        MessageBuilder msgSpanBuilder = MessageBuilder.create(m, "", null, "ChannelMessageUtils_getGameGiftMessage");
        HighlightRule igGiftFrom = new HighlightRule();
        igGiftFrom.keyword = "";
        MessageBuilder msgSpanBuilder2 = msgSpanBuilder.addPart(igGiftFrom);
        TextOverlayFilter lightGiftText = new TextOverlayFilter(giftPraise);
        lightGiftText.filterText = "";
        MessageBuilder msgSpanBuilder3 = msgSpanBuilder2.addPart(lightGiftText);
        TextOverlayFilter giftNameText = new TextOverlayFilter(giftNumStr + giftName + " ");
        giftNameText.filterText = "";
        MessageBuilder msgSpanBuilder4 = msgSpanBuilder3.addPart(giftNameText).addPart(new GiftImageInterpreter(giftMsgModel.giftPic));
        TextOverlayFilter comboText2 = new TextOverlayFilter(comboText);
        comboText2.filterText = "";
        m.giftContent = msgSpanBuilder4.addPart(comboText2).build().styledText;
        return m;
    }
}
