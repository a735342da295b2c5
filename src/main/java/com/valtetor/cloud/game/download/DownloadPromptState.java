package com.valtetor.cloud.game.download;

/**
 * Whether the "download the full game" prompt may still be shown; it stops once the user
 * accepted it.
 */
public final class DownloadPromptState {

    private static final DownloadPromptState INSTANCE = new DownloadPromptState();
    private volatile boolean shown = true;

    public static DownloadPromptState getInstance() {
        return INSTANCE;
    }

    public boolean shouldShow() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
