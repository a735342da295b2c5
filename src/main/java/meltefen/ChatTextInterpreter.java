package meltefen;

/**
 * The chat line's own text as a part of the built message.
 */
public class ChatTextInterpreter extends HighlightRuleBase {

    @Override
    public String getName() {
        return next == null || next.text == null ? "" : next.text;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
