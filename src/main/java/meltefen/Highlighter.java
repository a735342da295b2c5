package meltefen;

/**
 * One step of a chat message build: it sees the message, rewrites the plain text, tells whether
 * it adds a name and decorates the spanned text.
 */
public interface Highlighter {
    boolean isEnabled();

    void update(ChatMessage message);

    String process(String source);

    SpannableText highlight(SpannableText source);
}
