/*
 * Wraps a PullEventRequest built from the given user ids in a BaseTask. The task is typed on
 * PushEventResult to match the object that the request's parseResponse builds.
 */
package com.netease.payconfirm.api.task;

import com.netease.payconfirm.api.base.BaseTask;
import com.netease.payconfirm.api.base.RequestListener;
import com.netease.payconfirm.api.request.PullEventRequest;
import com.netease.payconfirm.api.result.PushEventResult;

import java.util.List;

public final class PullEventTask extends BaseTask<PushEventResult> {

    public PullEventTask(List<String> userIds, RequestListener<PushEventResult> listener) {
        super(new PullEventRequest(userIds), listener);
    }
}
