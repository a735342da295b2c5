/*
 * An expanding edit field whose floating editor is an email auto-complete editor. The domains it
 * offers come from the comma-separated autoCompleteDomain attribute in the app namespace.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.Logger2;

public class ExpandEmailEditText extends ExpandEditText {

    public ExpandEmailEditText(Context context) {
        super(context);
    }

    public ExpandEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandEmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the superclass constructor before this class's constructor body runs.
     */
    @Override
    protected FloatEditor createHelper(Context context, AttributeSet attrs, int maxLength) {
        String[] completedDomain = null;
        // With no attributes, the editor is built with null domains.
        if (attrs == null || attrs == null) return new EmailAutoCompleteEditor(context, this, maxLength, completedDomain);
        try {
            String domains = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "autoCompleteDomain");
            if (domains != null) {
                // For example, "a.com,b.com" becomes {"a.com", "b.com"}; entries are not trimmed.
                completedDomain = domains.split(",");
            }
        } catch (Exception e) {
            // On a read failure the error is logged and the editor is built with the domains
            // parsed so far, which is null here.
            Logger2.log(e);
        }
        return new EmailAutoCompleteEditor(context, this, maxLength, completedDomain);
    }
}
