package com.netease.epay.sdk.base.hybrid.outer;

import com.netease.epay.sdk.base.event.EpayEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a result raised outside the SDK's own screens (a page, a routed business) reaches those
 * waiting for it; each waiting callback is told once.
 */
public class OuterHybrid {
    public interface OuterCommonCallBack {
        void onResult(String action, EpayEvent event);
    }

    private static final OuterHybrid instance = new OuterHybrid();
    private final List<OuterCommonCallBack> callBacks = new ArrayList<>();

    public static OuterHybrid getInstance() {
        return instance;
    }

    public synchronized void addCommonCallBack(OuterCommonCallBack callBack) {
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void onResult(String action, EpayEvent event) {
        List<OuterCommonCallBack> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(callBacks);
            callBacks.clear();
        }
        for (OuterCommonCallBack callBack : waiting) {
            callBack.onResult(action, event);
        }
    }
}
