package meltefen;

/**
 * The screen-capture grant as the setting screen sees it on resume: asked and not yet answered
 * (requesting), and whether a missing grant ends the start (checkEnabled, set once it is asked).
 */
public final class ScreenRecordPermission {
    public static volatile boolean requesting;
    public static volatile boolean checkEnabled;
}
