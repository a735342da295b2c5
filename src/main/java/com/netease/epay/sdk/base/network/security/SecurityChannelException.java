/*
 * A ProtocolException that carries a string error code; the two-argument constructor also builds a
 * Watch record under the SecurityChannel action with the message and code, and passes it to
 * PacManHelper.eat.
 */
package com.netease.epay.sdk.base.network.security;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

import java.net.ProtocolException;

public class SecurityChannelException extends ProtocolException {

    private String code;

    public SecurityChannelException() {
    }

    public String getCode() {
        return code;
    }

    public SecurityChannelException(String code, String message) {
        super(message);
        this.code = code;
        Watch.Builder builder = new SWBuilder();
        builder.action(SecurityChannelUtil.FUN_NAME)
                .errorDes(message).errorCode(code);
        PacManHelper.eat(builder.build());
    }
}
