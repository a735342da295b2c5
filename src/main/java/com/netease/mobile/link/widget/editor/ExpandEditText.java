package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ExpandEditText extends EditText {
    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True while the input has the focus: only then is its clear button offered. */
    public static boolean checkViewFocusedTag(View view) {
        return view != null && view.isFocused();
    }
}
