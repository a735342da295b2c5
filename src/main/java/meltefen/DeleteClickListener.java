package meltefen;

import android.view.View;

import com.netease.cc.widget.CustomLoginInputView;

/**
 * The input's delete button: clears the text (the watcher then hides the button).
 */
public class DeleteClickListener implements View.OnClickListener {
    public final CustomLoginInputView inputView;

    public DeleteClickListener(CustomLoginInputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        inputView.setText("");
    }
}
