/*
 * Declares a registry that takes a callback told of start, result and cancel, and can be removed.
 */
package meltefen;

public interface CallbackRegistry {

    void registerCallback(Callback2 callback);

    void remove();

    interface Callback2 {

        void onStart();

        void onResult(String reason, boolean showToast, boolean reportEvent);

        void onCancel();
    }
}
