/*
 * Turns a task's ApiResult into the ApiResponse given to listeners. A null result yields a
 * response whose fields keep their defaults.
 */
package com.netease.payconfirm.api.base;

import com.netease.payconfirm.request.task.ApiResult;

/**
 * A task's answer as its ApiCallback gets it.
 */
public class ApiResponse<T> extends ApiResult<T> {
    static <T> ApiResponse<T> of(ApiResult<T> result) {
        ApiResponse<T> response = new ApiResponse<>();
        if (result != null) {
            response.success = result.success;
            response.data = result.data;
            response.code = result.code;
            response.message = result.message;
        }
        return response;
    }
}
