/*
 * Highlight rule that takes its name from the first message nickname seen while it has none,
 * leaves text unchanged in process, and in highlight marks the keyword at the range findRange
 * locates. It always reports itself enabled.
 */
package meltefen;

import android.text.TextUtils;

import androidx.core.util.Pair;

public class HighlightRule extends HighlightRuleBase {
    public String name;
    public String keyword;

    @Override // meltefen.Highlighter
    public void update(ChatMessage message) {
        if (TextUtils.isEmpty(this.name)) {
            this.name = message.nickname;
        }
    }

    @Override // meltefen.Highlighter
    public String process(String source) {
        return source;
    }

    @Override // meltefen.Highlighter
    public SpannableText highlight(SpannableText source) {
        Pair<Integer, Integer> pos = findRange(source);
        // A negative start means no range was found; either that or an empty keyword returns the
        // source unchanged.
        if (pos.first.intValue() < 0 || !StringUtil.isNotEmptyOrNull(this.keyword)) {
            return source;
        }
        return ResourceHelper.applyHighlight(source, pos.first.intValue(), pos.second.intValue(), this.keyword);
    }

    @Override // meltefen.Highlighter
    public String getName() {
        return this.name;
    }

    @Override // meltefen.Highlighter
    public boolean isEnabled() {
        return true;
    }
}
