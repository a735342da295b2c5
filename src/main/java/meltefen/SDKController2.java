package meltefen;

import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.utils.sdkbridge.SDKController;

/**
 * Holds the controller of the running live type and answers which tickets log in by themselves.
 */
public class SDKController2 {

    public static SDKController2 instance;

    public SDKController sdkController;

    public static synchronized SDKController2 getInstance() {
        if (instance == null) {
            instance = new SDKController2();
        }
        return instance;
    }

    /**
     * A ticket of any type logs the player in, so no CC login or logout screen is offered.
     */
    public boolean isTicketLoginType(int ticketType) {
        return ticketType != LiveSDKInitConfig.TICKET_TYPE_NONE;
    }
}
