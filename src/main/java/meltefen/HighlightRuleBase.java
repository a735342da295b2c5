/*
 * Default Highlighter that is disabled and passes every input through unchanged; subclasses
 * override what they need. findRange finds the first occurrence of getName() in the text of a
 * SpannableText and returns it as a start and end pair.
 */
package meltefen;

import androidx.core.util.Pair;

public abstract class HighlightRuleBase implements Highlighter {
    public MessageBuilder next;
    public String label;

    @Override // meltefen.Highlighter
    public boolean isEnabled() {
        return false;
    }

    @Override // meltefen.Highlighter
    public void update(ChatMessage message) {
    }

    @Override // meltefen.Highlighter
    public String process(String source) {
        return source;
    }

    @Override // meltefen.Highlighter
    public SpannableText highlight(SpannableText source) {
        return source;
    }

    public String getName() {
        return "";
    }

    /**
     * Returns an end-exclusive pair, with end = start + name length. A null source, or a name that
     * StringUtil.isNotEmptyOrNull rejects, gives (-1, -1). A name missing from the text gives
     * start -1 and end = length - 1, so callers must test start < 0.
     */
    public Pair<Integer, Integer> findRange(SpannableText source) {
        String name = getName();
        if (source == null || !StringUtil.isNotEmptyOrNull(name)) {
            return new Pair<>(-1, -1);
        }
        String text = source.toString();
        int start = text.indexOf(name);
        int end = name.length() + start;
        return new Pair<>(Integer.valueOf(start), Integer.valueOf(end));
    }
}
