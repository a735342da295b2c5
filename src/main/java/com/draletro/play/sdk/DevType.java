/*
 * Device kinds passed to ILightPlay.setDevType.
 */
package com.draletro.play.sdk;

public enum DevType {
    PHONE, PAD, TV
}
