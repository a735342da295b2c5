package meltefen;

/**
 * A face tag found in a chat text and where it stands: [start, end).
 */
public class EmojiRange {
    public final String tag;
    public final int start;
    public final int end;

    public EmojiRange(String tag, int start, int end) {
        this.tag = tag;
        this.start = start;
        this.end = end;
    }
}
