package meltefen;

import android.text.SpannableString;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A chat text with its spans (faces, icons, highlighted names). Its parts are ready when it is
 * built, so loading shows it at once and hands it to the callback.
 */
public class SpannableText extends SpannableString {

    public SpannableText(CharSequence source) {
        super(source);
    }

    /** Shows the text in the view (if any), refreshes the list (if any) and reports it. */
    public void load(TextView textView, BaseAdapter adapter, ResultCallback2 callback) {
        if (textView != null) {
            textView.setText(this);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (callback != null) {
            callback.onResult(this);
        }
    }

    public void bindToTextView(TextView textView, BaseAdapter adapter, ResultCallback2 callback) {
        load(textView, adapter, callback);
    }
}
