/*
 * Wraps a URSException and records which API the failing call targeted, read from source.getAPI().
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

public class ApiFailedException extends URSException {
    public URSAPI api;
    public ApiFailedException(ApiCall source, URSException origin) {
        super(origin);
        this.api = source.getAPI();
    }
}
