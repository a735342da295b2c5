package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An entry for numbers shown in groups (card, phone); getTextWithoutSpace() is the number itself.
 */
public class ContentWithSpaceEditText extends EditText {
    public ContentWithSpaceEditText(Context context) {
        super(context);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextWithoutSpace() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
