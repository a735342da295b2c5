/*
 * Binds a layout's email input and delete views to the shared email field logic; getEmail writes
 * the current text back through setText and then reads the edit text, so its result reflects
 * whatever setText applies.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;

import org.json.JSONObject;

public class EmailField extends EmailFieldBase {

    public EmailField(View root, View.OnClickListener clearAction, JSONObject config) {
        super((EditText) root.findViewById(R.id.netease_mpay__urs_email), root.findViewById(R.id.netease_mpay__delete), clearAction, config);
    }

    @Override
    public String getEmail() {
        String text = getText();
        setText(text);
        return editText.getText().toString();
    }
}
