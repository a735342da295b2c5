package com.netease.mobile.link;

/**
 * What the game asks the link screens to do (the scene it passes), with the action code sent to
 * the server.
 */
public enum ActionType2 {
    Link(0, "link"),
    Status(1, "status"),
    Update(2, "update"),
    ForceUpdate(3, "force_update"),
    Verify(4, "verify"),
    Status_Verify(5, "status_verify"),
    Verify_Update(6, "verify_update"),
    Status_Update(7, "status_update");

    public final int value;
    public String code;

    ActionType2(int value, String code) {
        this.value = value;
        this.code = code;
    }

    /** The scene's action; an unknown scene links a phone. */
    public static ActionType2 fromValue(int value) {
        for (ActionType2 type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Link;
    }

    public boolean isVerifyType() {
        return this == Verify || this == Status_Verify;
    }

    public boolean isUpdateType() {
        return this == Update || this == ForceUpdate || this == Verify_Update || this == Status_Update;
    }
}
