package meltefen;

import android.content.Intent;

/**
 * Holds callback contracts. ResultCallback2 lets a handler claim a request code through canHandle,
 * then receive start, result, finish and cancel events for a given target and that code.
 */
public interface LiveCallbacks {

    interface ResultCallback2<T> {
        boolean canHandle(T target, int requestCode);
        void onActivityResult(T target, int requestCode, Intent data);
        void onStart(T target, int requestCode);
        void onFinish(T target, int requestCode);
        void onCancel(T target, int requestCode);
    }
}
