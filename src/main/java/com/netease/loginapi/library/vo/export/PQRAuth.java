/*
 * Adds username, ticket and the confirm flag to the base product and id. The fields are public
 * because the request's parameters come from an object's fields.
 */
package com.netease.loginapi.library.vo.export;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.URSBaseParam;

/** The logged-in account's pre-authorisation of a scanned QR login. */
public class PQRAuth extends URSBaseParam {
    public String username;
    public String ticket;
    public int confirm;

    public PQRAuth(String username, String ticket, int confirm, NEConfig config) {
        super(config);
        this.username = username;
        this.ticket = ticket;
        this.confirm = confirm;
    }
}
