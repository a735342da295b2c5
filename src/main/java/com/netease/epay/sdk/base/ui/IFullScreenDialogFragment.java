package com.netease.epay.sdk.base.ui;

/**
 * A dialog fragment that fills the screen once started.
 */
public interface IFullScreenDialogFragment {
}
