/*
 * Result holder pairing an integer code with a message from an API reply.
 */
package com.netease.payconfirm.api.result;

import com.netease.payconfirm.api.base.BaseResult;

public final class EventResult extends BaseResult<EventResult> {

    public int code;

    public String message;
}
