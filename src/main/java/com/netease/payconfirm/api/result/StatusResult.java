/*
 * Result holder carrying a single integer status value from an API reply.
 */
package com.netease.payconfirm.api.result;

import com.netease.payconfirm.api.base.BaseResult;

public final class StatusResult extends BaseResult<StatusResult> {
    public int status;
}
