package com.netease.ntunisdk.core.skins.audio;

/**
 * The click and alert sounds of the loaded skin. This build loads no skin sounds, so nothing is
 * played.
 */
public final class SoundBox {
    private static final SoundBox INSTANCE = new SoundBox();

    public static SoundBox getInstance() {
        return INSTANCE;
    }

    public void playSound(int id) {
    }
}
