/*
 * Argument-free notification that play has been prepared.
 */
package com.draletro.play.sdk;

public interface OnPlayPreparedListener {

    void onPrepared();
}
