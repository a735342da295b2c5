package meltefen;

/**
 * Whether the live room log is written: off while the floating window runs the room.
 */
public final class LiveLogger {
    public static volatile boolean active = true;

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
