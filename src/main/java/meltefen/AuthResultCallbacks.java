package meltefen;

/**
 * What runs when the real-name screen ends: the success callback when the player is verified, the
 * failure callback when the screen is left without it. Set on the thread that opens the screen
 * (the main thread) and run once by the screen.
 */
public final class AuthResultCallbacks {
    public static final ThreadLocal<Runnable> successCallback = new ThreadLocal<>();
    public static final ThreadLocal<Runnable> failureCallback = new ThreadLocal<>();

    /** True from setCallbacks until the screen has ended. */
    public static boolean waiting;

    public static void setCallbacks(Runnable onSuccess, Runnable onFailure) {
        successCallback.set(onSuccess);
        failureCallback.set(onFailure);
        waiting = true;
    }

    public static void resetCallbacks() {
        waiting = false;
    }
}
