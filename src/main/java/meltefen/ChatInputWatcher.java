/*
 * Toggles a send button between enabled (blue background, tag true) and disabled (gray background,
 * tag false) as the text changes. Each change first marks the button enabled in onTextChanged.
 * afterTextChanged then reverts it if the activity's title field is blank, so the final state
 * follows whether that field holds non-blank text.
 */
package meltefen;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;

public class ChatInputWatcher implements TextWatcher {
    public final LivePersonActivity activity;
    public final TextView view;

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        // Checks the activity's titleEdit rather than the Editable passed in.
        if (StringUtil.isBlankOrNull(this.activity.titleEdit.getText().toString())) {
            this.view.setTag(false);
            this.view.setBackgroundResource(R.drawable.ccrlsdk_bg_round_gray);
            this.view.setTextColor(Color.parseColor(""));
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.view.setBackgroundResource(R.drawable.ccrlsdk_bg_round_blue);
        this.view.setTextColor(Color.parseColor(""));
        this.view.setTag(true);
    }

    public ChatInputWatcher(LivePersonActivity activity, TextView sendBtn) {
        this.activity = activity;
        this.view = sendBtn;
    }
}
