package com.netease.epay.sdk.base.ui;

/**
 * A fragment drawn in the full-screen dialog style, without the centred dialog background.
 */
public interface IFullScreenFragment {
}
