/*
 * Holds what PullEventRequest.parseResponse reads: the ngpush_enabled flag and the event id.
 */
package com.netease.payconfirm.api.result;

import com.netease.payconfirm.api.base.BaseResult;

public final class PushEventResult extends BaseResult<PushEventResult> {

    public boolean ngpushEnabled;
    public String eventId;
}
