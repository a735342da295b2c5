package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.R;

/** An input row of a bank form (card number, name): the text field and a tips icon (R.id.ivTips). */
public class InputItemLayout extends LinearLayout {
    private final EditText editText;
    private final ImageView tips;

    public InputItemLayout(Context context) {
        this(context, null);
    }

    public InputItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tips = new ImageView(context);
        tips.setId(R.id.ivTips);
        tips.setImageResource(android.R.drawable.ic_menu_help);
        addView(tips);
    }

    public EditText getEditText() {
        return editText;
    }

    /** What was typed, without the spaces that group the digits. */
    public String getContent() {
        return editText.getText().toString().replace(" ", "");
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /** The content is shown but can no longer be changed. */
    public void disEnabledEditText() {
        editText.setEnabled(false);
        editText.setFocusable(false);
    }

    /** Shows or hides the tips icon of the row. */
    public void setTip(boolean show) {
        tips.setVisibility(show ? VISIBLE : GONE);
    }

    /** The button is enabled only while this row (and the others bound to it) has content. */
    public void bindButton(com.netease.epay.sdk.base.util.EditBindButtonUtil util) {
        util.addEditText(editText);
    }
}
