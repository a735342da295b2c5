/*
 * Posts runnables to the main thread through one shared static Handler, with an optional delay and
 * token; cancel drops pending posts of a runnable.
 */
package meltefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainHandler {

    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
         postDelayedWithToken(runnable, delayMillis,null);
    }

    public static void post(Runnable runnable) {
        postDelayedWithToken(runnable, 0, null);
    }

    public static void postDelayedWithToken(Runnable runnable, long delayMillis, Object token) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        Message message = Message.obtain(handler, runnable);
        if (token != null) {
            // A token tags the message's what with its hashCode; without a token, what keeps the 0
            // that Message.obtain gives.
            message.what = token.hashCode();
        }
        handler.sendMessageDelayed(message, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        if (runnable != null && handler != null) {
            // Removes every pending post of this exact runnable, whatever delay or token it was
            // posted with.
            handler.removeCallbacks(runnable);
        }
    }
}
