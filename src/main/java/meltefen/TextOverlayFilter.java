/*
 * A highlight rule named by its text that colours the range found by findRange with filterText. It
 * is always enabled. While filterText is null or empty, it returns its input unchanged.
 */
package meltefen;

import androidx.core.util.Pair;

public class TextOverlayFilter extends HighlightRuleBase {
    public String filterText;
    public String text;

    public TextOverlayFilter(String text) {
        this.text = text;
    }

    @Override
    public String getName() {
        return this.text;
    }

    @Override
    public SpannableText highlight(SpannableText spannableText) {
        Pair range = findRange(spannableText);
        // The range is a pair of start and end; a negative start means no match and leaves the
        // text unchanged.
        return (((Integer) range.first).intValue() < 0 || !StringUtil.isNotEmptyOrNull(this.filterText)) ? spannableText : ResourceHelper.applyHighlight(spannableText, ((Integer) range.first).intValue(), ((Integer) range.second).intValue(), this.filterText);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
