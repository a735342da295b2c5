package meltefen;

/**
 * The answer of a confirm dialog: true for the confirm button, false for cancel.
 */
public interface DialogCallback {
    void onResult(boolean confirmed);
}
