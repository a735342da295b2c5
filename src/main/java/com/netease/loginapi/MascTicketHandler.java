/*
 * Result handler that turns a ticket result into an authorized secure-center URL, built from the
 * configured URL templates and the app's id and key.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.library.vo.RToken2Ticket;
import com.netease.loginapi.library.vo.RToken2Ticket4Masc;

public class MascTicketHandler extends ResultHandler {
    public MobileSecureCenterUrlConfig urlConfig;

    public MascTicketHandler(MobileSecureCenterUrlConfig url) {
        urlConfig = url;
    }

    @Override
    public boolean handle(Object result, URSAPIBuilder builder, int count, Object meta) {
        // The result must be an RToken2Ticket4Masc; any other type throws ClassCastException here.
        RToken2Ticket ticket = (RToken2Ticket4Masc) result;
        NEConfig config = builder.getConfig();
        if (config != null) {
            // Nothing is built without a config; the login URL is formatted from the app id and
            // key, then passed on with the error URL and domain.
            String defaultLoginUrl = urlConfig.formatLoginUrl(config.getAppId(), config.getKey());
            ticket.buildAuthorizedUrl(defaultLoginUrl, urlConfig.getErrorUrl(), urlConfig.getDomain());
        }
        return false;
    }
}
