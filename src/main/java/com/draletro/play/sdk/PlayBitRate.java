/*
 * Four bit-rate levels, with LOW first and SUPER last in ordinal order.
 */
package com.draletro.play.sdk;

public enum PlayBitRate {
    LOW, MIDDLE, HIGH, SUPER
}
