package com.draletro.play.gamepad;

/**
 * A controller layout the gamePad offers; the plugin's entity is reached through a proxy of this.
 */
public interface ProvideVirtualControlEntity {

    int getMode();

    String getName();
}
