package meltefen;

/**
 * The stop-live dialog was answered: cancelled (true) keeps the live going.
 */
public class LiveCloseEvent {
    public final boolean cancelled;

    public LiveCloseEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
