/*
 * Five quality levels, with P360 first and P1080 last in ordinal order.
 */
package com.draletro.play.sdk;

public enum PlayQualityLevel {
    P360, P480, P540, P720, P1080
}
