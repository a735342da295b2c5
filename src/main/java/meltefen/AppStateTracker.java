package meltefen;

/**
 * Whether the app is in the background (the screen locked away from it), which decides whether the
 * TCP link is kept up.
 */
public class AppStateTracker {
    private static final AppStateTracker instance = new AppStateTracker();

    public volatile boolean background = false;

    public static AppStateTracker getInstance() {
        return instance;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    /** The link is reconnected only while the app is in front. */
    public boolean shouldKeepConnection() {
        return !background;
    }
}
