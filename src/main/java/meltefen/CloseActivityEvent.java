package meltefen;

/**
 * Posted when an SDK screen over the live closes (show: the float window comes back) or opens
 * (the float window hides).
 */
public class CloseActivityEvent {
    public final boolean show;

    public CloseActivityEvent(boolean show) {
        this.show = show;
    }
}
