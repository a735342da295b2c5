package meltefen;

/**
 * The app went to the background (true) or came back to the foreground (false).
 */
public class AppBackgroundEvent {
    public final boolean background;

    public AppBackgroundEvent(boolean background) {
        this.background = background;
    }
}
