package meltefen;

import android.text.Spanned;

/**
 * One row of the live room chat: a plain chat line (type 0), a gift (2), a live game message (4)
 * or the share tip (16), with the text built for its type.
 */
public class ChatMessage {
    public int type;
    public String nick;
    public String nickname;
    public String iconUrl;
    public String content;
    public String fromId;
    public SpannableText badge;
    public Object officialEmoji;
    public StyledText chatContent;
    public Spanned giftContent;
    public Spanned liveGameContent;

    /** The text the chat ticker shows for this row. */
    public Spanned getText() {
        switch (type) {
            case 0:
            case 16:
                return chatContent == null ? null : chatContent.styledText;
            case 2:
                return giftContent;
            case 4:
                return liveGameContent;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        Spanned text = getText();
        return "ChatMessage{type=" + type + ", nick=" + nick + ", text=" + text + "}";
    }
}
