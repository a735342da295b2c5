/*
 * Two frame-rate choices, F30 and F60.
 */
package com.draletro.play.sdk;

public enum PlayFrameRate {
    F30, F60
}
