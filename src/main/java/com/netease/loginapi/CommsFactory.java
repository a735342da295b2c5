/*
 * Starts an async call builder from the API builder and interceptor, passing the API's code both
 * to the constructor and to from.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.comms.AsyncCommsBuilder;

/** A background call of the API for the builder's product. */
public final class CommsFactory {
    /**
     * Private: the class only offers the static create.
     */
    private CommsFactory() {
    }

    public static AsyncCommsBuilder create(URSAPI api, URSAPIBuilder builder, AsyncHttpComms.IUrsInterceptor interceptor) {
        AsyncCommsBuilder comms = new AsyncCommsBuilder(builder, interceptor, api.code);
        comms.from(api.code);
        return comms;
    }
}
