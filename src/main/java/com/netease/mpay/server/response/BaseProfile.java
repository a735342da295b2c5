/*
 * Holds three profile switches, each set once by the constructor and public for callers to read or
 * change.
 */
package com.netease.mpay.server.response;

/**
 * The message and sound switches of a user's profile.
 */
public class BaseProfile extends BaseResponse {
    public boolean enabledLivingMessage;
    public boolean enabledHotMessage;
    public boolean enabledSoundSetting;

    public BaseProfile(boolean enabledLivingMessage, boolean enabledHotMessage, boolean enabledSoundSetting) {
        this.enabledLivingMessage = enabledLivingMessage;
        this.enabledHotMessage = enabledHotMessage;
        this.enabledSoundSetting = enabledSoundSetting;
    }
}
