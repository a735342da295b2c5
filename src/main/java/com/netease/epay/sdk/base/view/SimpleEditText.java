/*
 * An EditText with the standard constructors and one extra: setTextBold makes the current font
 * bold.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain input field of the SDK's screens.
 */
public class SimpleEditText extends EditText {

    public SimpleEditText(Context context) {
        super(context);
    }

    public SimpleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextBold() {
        // Passing getTypeface() keeps the font family, so only the style changes to bold.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
