package com.netease.epay.sdk.base.simpleimpl;

import androidx.fragment.app.DialogFragment;

/** Builds a tip dialog: its title, message and the image above them. */
public interface TipDialogBuilder {
    TipDialogBuilder setTitle(String title);

    TipDialogBuilder setMsg(String msg);

    TipDialogBuilder topImage(int drawableId);

    DialogFragment build();
}
