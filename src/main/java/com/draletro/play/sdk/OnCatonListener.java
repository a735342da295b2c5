/*
 * Single-method listener given one long duration value per call.
 */
package com.draletro.play.sdk;

public interface OnCatonListener {

    void onCaton(long duration);
}
