package meltefen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.netease.cc.widget.CustomLoginInputView;

/**
 * Shows the input's delete button only while it holds text, and tells the input's listener of each
 * change.
 */
public class InputTextWatcher implements TextWatcher {
    public final CustomLoginInputView inputView;

    public InputTextWatcher(CustomLoginInputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        inputView.deleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (inputView.inputChangeListener != null) {
            inputView.inputChangeListener.onContentChanged();
        }
    }
}
