// Stand-in for the CC live message SDK (native): a queue of messages per control handler.
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

public class CCMsgSdk {
    private static final CCMsgSdk sInstance = new CCMsgSdk();
    private final List<String> mPending = new ArrayList<>();
    private String mHandler;

    public static CCMsgSdk shareInstance() {
        return sInstance;
    }

    /** Type 1 joins the handler's channel, 0 leaves it; returns 0 on success, -1 otherwise. */
    public synchronized int control(String handler, int type) {
        if (handler == null || handler.isEmpty()) {
            return -1;
        }
        if (type == 1) {
            mHandler = handler;
            return 0;
        }
        if (type == 0 && handler.equals(mHandler)) {
            mHandler = null;
            mPending.clear();
            return 0;
        }
        return -1;
    }

    /** Queues a message for the joined channel, as the live server would push it. */
    public synchronized void post(String message) {
        if (mHandler != null) {
            mPending.add(message);
        }
    }

    public synchronized List<String> fetchMessage() {
        List<String> out = new ArrayList<>(mPending);
        mPending.clear();
        return out;
    }
}
