/*
 * Represents one API request that runs synchronously and reports its URSAPI.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;

public interface ApiCall {

    Object execute() throws ApiFailedException;

    URSAPI getAPI();
}
