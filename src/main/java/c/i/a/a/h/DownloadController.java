package c.i.a.a.h;

/**
 * Whether the user paused the full-game download from the panel.
 */
public final class DownloadController {

    private static final DownloadController INSTANCE = new DownloadController();
    private volatile boolean paused;

    public static DownloadController getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
