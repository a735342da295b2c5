/*
 * For an ROnePassTicketLogin result, saves its account into the builder's config; other result
 * types are ignored, and false is returned.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.ROnePassTicketLogin;

public class SaveOnePassAccountHandler extends ResultHandler {
    @Override
    public boolean handle(Object result, URSAPIBuilder builder, int count, Object meta) {
        if (result instanceof ROnePassTicketLogin) {
            ((ROnePassTicketLogin) result).getAccount().saveToSp(builder.getConfig());
        }
        return false;
    }
}
