/*
 * Switches a TextView between an enabled and a disabled look as the title input changes, and
 * records the state as a Boolean tag on the view. Every change first paints it blue with white
 * text and tags it true. After the edit, a blank or null title in fragment.titleInput repaints it
 * gray with light gray text and tags it false.
 */
package meltefen;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.fragment.LivePersonDialogFragment;

public class LivePersonTitleWatcher implements TextWatcher{
    public final LivePersonDialogFragment fragment;
    public final TextView view;

    public LivePersonTitleWatcher(LivePersonDialogFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, even one that leaves the field blank; afterTextChanged reverts
        // that case.
        view.setBackgroundResource(R.drawable.ccrlsdk_bg_round_blue);
        view.setTextColor(Color.parseColor("#ffffff"));
        view.setTag(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks the fragment's titleInput rather than s. For non-blank text nothing happens, so
        // the blue state set in onTextChanged stays.
        if (StringUtil.isBlankOrNull(fragment.titleInput.getText().toString())) {
            view.setTag(false);
            view.setBackgroundResource(R.drawable.ccrlsdk_bg_round_gray);
            view.setTextColor(Color.parseColor("#CCCCCC"));

        }
    }
}
