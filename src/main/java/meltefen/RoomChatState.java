package meltefen;

/**
 * Whether the room chat has been let go (its broadcasts cancelled) for the running live.
 */
public final class RoomChatState {
    public static volatile boolean released;

    public static void setReleased(boolean isReleased) {
        released = isReleased;
    }
}
