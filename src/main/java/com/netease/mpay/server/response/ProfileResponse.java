/*
 * Profile response that adds binding and level fields to BaseProfile; the constructor passes its
 * three message and sound flags straight to the base.
 */
package com.netease.mpay.server.response;

public class ProfileResponse extends BaseProfile {
    public boolean bound;
    public boolean enabledFlag;
    public int level;
    public boolean forced;
    public boolean optional;

    public ProfileResponse(boolean enabledLivingMessage, boolean enabledHotMessage, boolean enabledSoundSetting) {
        super(enabledLivingMessage, enabledHotMessage, enabledSoundSetting);
    }

    public boolean isBound() {
        return bound;
    }
}
