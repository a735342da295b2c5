/*
 * Result holder carrying a single integer count from an API reply.
 */
package com.netease.payconfirm.api.result;

import com.netease.payconfirm.api.base.BaseResult;

public final class EventCountResult extends BaseResult<EventCountResult> {

    public int count;
}
