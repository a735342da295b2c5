/*
 * Registers itself as text watcher on each entry added and recomputes the button's enabled state
 * after every edit and every addition. With no entries the button is disabled, so the
 * constructor's first update disables it.
 */
package com.netease.epay.sdk.base.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the button only while every entry added has text.
 */
public class EditBindButtonUtil implements TextWatcher {
    private final View button;
    private final List<EditText> edits = new ArrayList<>();

    public EditBindButtonUtil(View button) {
        this.button = button;
        update();
    }

    /**
     * Null entries are skipped, and this is returned so calls chain; an entry added twice is only
     * checked twice.
     */
    public EditBindButtonUtil addEditText(EditText edit) {
        if (edit != null) {
            edits.add(edit);
            edit.addTextChangedListener(this);
            update();
        }
        return this;
    }

    private void update() {
        boolean allFilled = !edits.isEmpty();
        for (EditText e : edits) {
            // One empty entry makes the result false: texts "a" and "" leave the button disabled.
            allFilled &= e.getText() != null && e.getText().length() > 0;
        }
        if (button != null) {
            button.setEnabled(allFilled);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
