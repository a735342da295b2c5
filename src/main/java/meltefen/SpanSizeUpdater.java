/*
 * Runnable that copies the TextView's current line count into its SpannableText owner. For
 * multi-line text it also gives every CenteredImageSpan a padding of 2.5dp converted to pixels.
 */
package meltefen;

import android.widget.TextView;

public class SpanSizeUpdater implements Runnable {
    public final SpannableText owner;
    public SpanSizeUpdater(SpannableText spannableText){
        this.owner = spannableText;
    }

    @Override
    public void run() {
        TextView textView = SpannableText.getTextView(this.owner);
        if (textView != null) {
            SpannableText.setLineCount(this.owner, textView.getLineCount());
            int lineCount = SpannableText.getLineCount(this.owner);
            // Single-line text leaves existing span padding untouched rather than resetting it.
            if (lineCount > 1) {
                for (CenteredImageSpan span : (CenteredImageSpan[]) this.owner.getSpans(0, this.owner.length(), CenteredImageSpan.class)) {
                    span.padding = ResourceHelper.dp2px(AppContextHolder.getContext(), 2.5f);
                }
            }
        }
    }
}
