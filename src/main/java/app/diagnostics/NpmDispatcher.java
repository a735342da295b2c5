/*
 * Collects OkHttp call events through a recorder set on a client builder, and passes NpmInfo
 * records to observers whose focus URLs match. install starts the recorder; stop and isActive act
 * on the latest one. The observer list is created lazily and guarded by a lock on the
 * NpmDispatcher class, shared by every instance.
 */
package app.diagnostics;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.npm.NpmObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络信息分发器
 */
public class NpmDispatcher {

    private List<NpmObserver> observers;
    private NpmRecorder tracker;

    /**
     * Each call builds and starts a new recorder and sets it as the builder's event listener, so
     * only clients built from this builder afterwards report timings here.
     */
    public void install(OkHttpClient.Builder builder, DataCallback dataCallback) {
        // The recorder is given this dispatcher and the callback, and is started before any client
        // built from this builder can report.
        this.tracker = new NpmHandlerThread(this, dataCallback);
        tracker.startRecording();
        EventListener eventListener = new OkHttpEventListener(tracker);
        builder.eventListener(eventListener);
    }

    /**
     * 停止采集、回调
     */
    public void stop() {
        if (this.tracker != null) {
            this.tracker.stopRecording();
        }
    }

    public boolean isActive() {
        return tracker != null && tracker.isRunning();
    }

    public void removeObserver(NpmObserver observer) {
        // Null observers and a list never created are ignored.
        synchronized (NpmDispatcher.class) {
            if (observers != null && observer != null) {
                observers.remove(observer);
            }
        }

    }

    public void addObserver(NpmObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (NpmDispatcher.class) {
            if(observers== null){
                observers = new ArrayList<>();
            }
            observers.add(observer);
        }
    }


    /**
     * 向所有关注了这个url的observer分发
     */
    public void dispatch(NpmInfo info) {
        if (info == null) {
            return;
        }
        // Observers are called while the class lock is held, so a slow observer holds up add,
        // remove and other dispatches.
        synchronized (NpmDispatcher.class) {
            if (observers != null) {
                for (NpmObserver observer : observers) {
                    if (matchesFocus(observer,info.url)) {
                        observer.onNpmInfo(info);
                    }
                }
            }
        }

    }

    /**
     * 判断观察者是否关注了该url
     */
    private boolean matchesFocus(NpmObserver observer, String url) {
        // Matching is by substring: a focus entry "pay" matches a url ending in /pay/order. A "*"
        // entry matches any non-null url, while a null url or a null focus list matches nothing.
        List<String> focusUrls = observer.focusUrls();
        if (url == null || focusUrls == null) {
            return false;
        }
        if (focusUrls.contains("*")) {
            return true;//订阅了所有
        }
        for (String focusUrl : focusUrls) {
            if (url.contains(focusUrl)) {//url包含了要监听的内容，即认为关注了这个url
                return true;
            }
        }
        return false;
    }


}
