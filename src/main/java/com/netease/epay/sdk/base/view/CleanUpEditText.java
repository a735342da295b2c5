/*
 * An EditText subclass with only the two standard constructors, so it can be built in code or
 * inflated from XML.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text entry the page can clear.
 */
public class CleanUpEditText extends EditText {
    public CleanUpEditText(Context context) {
        super(context);
    }

    public CleanUpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
