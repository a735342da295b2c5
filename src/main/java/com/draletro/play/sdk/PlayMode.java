/*
 * Two modes to choose from, PLAY and WATCH.
 */
package com.draletro.play.sdk;

public enum PlayMode {
    PLAY, WATCH
}
