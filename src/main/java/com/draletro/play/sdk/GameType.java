/*
 * Game kinds passed, together with a string, to ILightPlay.setGameParams.
 */
package com.draletro.play.sdk;

public enum GameType {
    NORMAL, PASS_THROUGH
}
