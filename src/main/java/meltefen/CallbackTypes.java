/*
 * Groups three nested listener interfaces; BaseListener declares nothing, and the outer interface
 * adds no methods of its own to implementers.
 */
package meltefen;

import android.content.Intent;

public interface CallbackTypes {

    public static interface ActivityResultListener {
        public void onResult(int requestCode, Intent data);
    }

    public static interface StatusListener {
        public void onStarted(int start);
        public void onFinished(int finish);
        public void onError(int code);
    }

    public static interface BaseListener {

    }

}
