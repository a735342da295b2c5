package com.netease.epay.sdk.finger;

import com.netease.epay.sdk.base.event.BaseEvent;

/**
 * A fingerprint flow's result, with the fingerprint pay state for a status query.
 */
public class FingerprintEvent extends BaseEvent {
    public boolean canShow;
    public boolean opened;
    public boolean canSet;

    public FingerprintEvent(String code, String msg) {
        super(code, msg);
    }
}
