/*
 * Delivery scene passed with ILightPlay's audio and stream data listeners.
 */
package com.draletro.play.sdk;

public enum EDataScene {
    DEFAULT, CALLBACK_ONLY
}
