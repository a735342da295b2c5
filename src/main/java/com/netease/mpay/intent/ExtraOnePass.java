package com.netease.mpay.intent;

import java.io.Serializable;

/**
 * What the carrier one-pass prefetch gave before the login page opened: the masked number it
 * found (ursId), the carrier whose one-pass entry applies (entryKey), and whether the prefetch
 * succeeded, so the page may offer one-pass login.
 */
public class ExtraOnePass implements Serializable {
    public final String ursId;
    public final String entryKey;
    public final boolean onePassEnabled;

    public ExtraOnePass(String ursId, String entryKey, boolean onePassEnabled) {
        this.ursId = ursId;
        this.entryKey = entryKey;
        this.onePassEnabled = onePassEnabled;
    }
}
