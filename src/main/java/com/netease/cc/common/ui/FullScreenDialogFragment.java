/*
 * Dialog fragment that applies its own default theme only when no caller has set a style before
 * onCreate. onStart then makes the window's backdrop transparent and stretches it to match the
 * parent in both directions.
 */
package com.netease.cc.common.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog fragment that covers the whole window, without a title and with a see-through backdrop
 * that the content colours itself.
 */
public class FullScreenDialogFragment extends DialogFragment {
    public boolean styleSet;

    @Override
    public void setStyle(int style, int theme) {
        // Records a caller's choice so that onCreate does not replace it. The flag is also set
        // when onCreate applies the default.
        styleSet = true;
        super.setStyle(style, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!styleSet) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment shows no dialog, and the window is then left
        // alone.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
