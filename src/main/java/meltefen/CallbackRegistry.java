/*
 * Declares registering and removing a Callback2 listener, which receives start, result and cancel
 * notifications.
 */
package meltefen;

public interface CallbackRegistry {

    void registerCallback(Callback2 callback);

    void remove();

    interface Callback2 {

        void onStart();

        void onResult(String param1, boolean param2, boolean param3);

        void onCancel();
    }
}
