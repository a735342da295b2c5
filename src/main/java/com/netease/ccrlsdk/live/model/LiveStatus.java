package com.netease.ccrlsdk.live.model;

/**
 * mIntValue must stay in step with the cases in fromInt, since the two are kept separately.
 */
public enum LiveStatus {
    LIVE_PREVIEW(0), LIVING(1), LIVING_STOP(2);

    public int mIntValue;

    LiveStatus(int intValue) {
        mIntValue = intValue;
    }

    /**
     * Get the LiveStatus instance of an integer value.
     *
     * @param value An integer status value.
     * @return The LiveStatus which represents the value; throws
     * IllegalArgumentException when the value is unknown.
     */
    public static LiveStatus fromInt(int value) {
        // Values outside 0 to 2, such as 3 or -1, throw rather than fall back to a default, so
        // callers reading server data must catch IllegalArgumentException.
        switch (value) {
            case 0:
                return LIVE_PREVIEW;
            case 1:
                return LIVING;
            case 2:
                return LIVING_STOP;
            default:
                throw new IllegalArgumentException("Unknown enum value: " + value);
        }
    }

    public int intValue() {
        return mIntValue;
    }
}
