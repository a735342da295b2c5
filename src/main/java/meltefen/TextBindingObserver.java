/*
 * Stores a built SpannableText in the chat message as giftContent and shows it in the bound
 * TextView.
 */
package meltefen;

import android.widget.TextView;

public class TextBindingObserver implements ResultCallback2 {

    public final ChatMessage model;
    public final TextView view;

    public TextBindingObserver(ChannelMessageAdapter adapter, ChatMessage model, TextView textView) {
        this.model = model;
        this.view = textView;
    }

    @Override
    public void onResult(SpannableText spannableText) {
        // Null results are ignored, and a result that is the very instance already stored skips
        // the redundant setText.
        if (spannableText != null && model.giftContent != spannableText) {
            model.giftContent = spannableText;
            this.view.setText(spannableText);
        }
    }
}
