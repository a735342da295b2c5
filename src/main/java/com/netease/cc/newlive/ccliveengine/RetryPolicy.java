package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.MelteFenHelper;

/**
 * How often a failed stream is restarted: each live error uses up one of the item's retries,
 * and a successful start (event 1003) gives the full count back.
 */
public class RetryPolicy {

    /** The budget is kept on the item; no setting of a live's config changes it. */
    public void init(LiveConfig config) {
    }

    public boolean shouldRetry(int eventId, LiveItem item) {
        if (!MelteFenHelper.isLiveError(eventId) || item.retryLimit <= 0) {
            return false;
        }
        item.retryLimit--;
        return true;
    }

    public void reset(LiveItem item) {
        item.retryLimit = LiveItem.defaultPriority;
    }
}
