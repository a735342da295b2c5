/*
 * Moves network timing records off the caller's thread. record() posts each NpmInfo to a handler
 * on this thread's looper, which hands its JSON form to the data callback and the object itself to
 * the dispatcher, in the order posted. record() drops records until startRecording has run and
 * again after stopRecording.
 */
package app.diagnostics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.epay.sdk.base.npm.NpmInfo;

public class NpmHandlerThread extends HandlerThread implements NpmRecorder {

    private Handler handler;

    private NpmDispatcher dispatcher;

    private DataCallback dataCallback;

    public NpmHandlerThread(NpmDispatcher dispatcher, DataCallback callback) {
        super("OkHttpNpmHandlerThread");
        this.dispatcher = dispatcher;
        this.dataCallback = callback;
    }

    @Override
    public boolean isRunning() {
        return isAlive();
    }

    @Override
    public void startRecording() {
        if (isAlive()) {
            return;
        }
        // start() must come before getLooper(), which waits until the thread's looper is ready.
        start();

        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NpmInfo info = (NpmInfo) msg.obj;
                if (dataCallback != null) {
                    dataCallback.onData(info.toJSON());
                }
                if (dispatcher != null) {
                    dispatcher.dispatch(info);
                }
            }
        };
    }

    @Override
    public void record(NpmInfo info) {
        // Reading the field once into a local means the null check and the send use the same
        // handler even if stopRecording clears the field in between.
        Handler h = handler;
        if (h != null) {
            Message m = new Message();
            m.obj = info;
            h.sendMessage(m);
        }
    }

    /** Ends the recording thread; records after this are dropped. */
    public void stopRecording() {
        handler = null;
        // quitSafely lets messages already queued finish before the looper exits.
        quitSafely();
    }
}
