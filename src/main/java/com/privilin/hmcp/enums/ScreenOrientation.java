package com.privilin.hmcp.enums;

/**
 * How the game is shown.
 */
public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
