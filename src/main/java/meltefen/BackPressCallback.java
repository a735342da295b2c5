package meltefen;

/**
 * Told when a dialog is left with the back key.
 */
public interface BackPressCallback {
    void onCancel();
}
