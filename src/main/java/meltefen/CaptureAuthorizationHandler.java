package meltefen;

/**
 * The answer to the screen-capture grant asked by ScreenCaptureInterceptor: a grant lets the
 * open-live chain go on, a refusal ends it.
 */
public class CaptureAuthorizationHandler implements ScreenCaptureManager.ScreenCaptureCallback {
    public final CallbackRegistry.Callback2 callback;

    public CaptureAuthorizationHandler(CallbackRegistry.Callback2 callback) {
        this.callback = callback;
    }

    public void onAuthorized() {
        ScreenRecordPermission.requesting = false;
        callback.onCancel();
    }

    public void onDenied() {
        ScreenRecordPermission.requesting = false;
        callback.onResult("", true, false);
    }
}
