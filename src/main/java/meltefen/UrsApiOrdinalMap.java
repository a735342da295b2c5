/*
 * Maps URSAPI enum ordinals to switch case numbers 1 to 3 for the SMS code and web ticket
 * operations.
 */
package meltefen;

import com.netease.loginapi.expose.URSAPI;

/**
 * URSAPI枚举到switch序号的映射
 */
public class UrsApiOrdinalMap {

    public static final int[] $SwitchMap$com$netease$loginapi$expose$URSAPI = new int[URSAPI.values().length];

    static {
        try {
            // NoSuchFieldError is caught so a URSAPI lacking a constant leaves its slot at 0
            // instead of failing class initialization.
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
