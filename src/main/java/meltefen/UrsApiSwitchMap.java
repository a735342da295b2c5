/*
 * Maps URSAPI ordinals to case numbers for switch use: 1 for AQUIRE_SMS_CODE, 2 for
 * VERTIFY_SMS_CODE, 3 for AQUIRE_WEB_TICKET and 0 for the rest.
 */
package meltefen;

import com.netease.loginapi.expose.URSAPI;

public class UrsApiSwitchMap {
    public static final int[] $SwitchMap$com$netease$loginapi$expose$URSAPI = new int[URSAPI.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError
        // and skips only that entry.
        try {
            $SwitchMap$com$netease$loginapi$expose$URSAPI[URSAPI.AQUIRE_SMS_CODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$netease$loginapi$expose$URSAPI[URSAPI.VERTIFY_SMS_CODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$netease$loginapi$expose$URSAPI[URSAPI.AQUIRE_WEB_TICKET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
