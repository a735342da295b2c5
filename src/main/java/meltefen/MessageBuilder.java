/*
 * Collects highlight parts for one message and runs them in a fixed order in build. First each
 * part is updated from the context message, then each transforms the text. The names of enabled
 * parts are joined into the displayed string, and finally each part styles that string. When a
 * part is added, it gets a back-reference to this builder and the builder's tag as its label.
 */
package meltefen;

import java.util.ArrayList;
import java.util.List;

public class MessageBuilder {
    public ChatMessage context;
    public List<Highlighter> parts = new ArrayList<>();
    public String prefix;
    public StyledText result;
    public String tag;
    public String text;

    public static MessageBuilder create(ChatMessage oldMsg, String newMsg, String from, String tag) {
        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.context = oldMsg;
        messageBuilder.text = newMsg;
        messageBuilder.prefix = from;
        messageBuilder.tag = tag;
        return messageBuilder;
    }

    public MessageBuilder addPart(Highlighter rule) {
        ((HighlightRuleBase) rule).next = this;
        ((HighlightRuleBase) rule).label = this.tag;
        this.parts.add(rule);
        return this;
    }

    public StyledText build() {
        this.result = new StyledText();
        if (this.context != null) {
            for (Highlighter rule : this.parts) {
                rule.update(this.context);
            }
        }
        for (Highlighter rule : this.parts) {
            // Each part receives the previous part's output, so the order of addPart calls decides
            // the final text.
            this.text = rule.process(this.text);
        }
        this.result.text = this.text + " ";
        StringBuilder palTip = new StringBuilder("");
        for (Highlighter rule : this.parts) {
            if (rule.isEnabled()) {
                // The visible styled string is built from the names of enabled parts, not from the
                // processed text.
                palTip.append(((HighlightRuleBase) rule).getName());
            }
        }
        SpannableText span = null;
        if (this.prefix == null) {
            span = new SpannableText(palTip.toString());
        } else {
            span = new SpannableText(palTip.toString());
        }
        // Styling runs in the same order as processing, and each part may return a new
        // SpannableText.
        for (Highlighter rule4 : this.parts) {
            span = rule4.highlight(span);
        }
        this.result.styledText = span;
        return this.result;
    }
}
