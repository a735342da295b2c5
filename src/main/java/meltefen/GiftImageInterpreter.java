package meltefen;

/**
 * The gift's picture in a gift message. It adds no text of its own.
 */
public class GiftImageInterpreter extends HighlightRuleBase {
    public final String giftPic;

    public GiftImageInterpreter(String giftPic) {
        this.giftPic = giftPic;
    }
}
