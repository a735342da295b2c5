/*
 * Sends error events under the "app_error" name, each with a report built from a code, sub-code
 * and reason; the network case fixes these at 202, 0 and null.
 */
package com.telderex.utils;

import com.telderex.sdk.EventTrack;
import com.telderex.statistics.EventBuilder;

public class EventReportUtils {

    public static void errorDownload(){
    }

    public static void errorLightPlay(int errorCode, int subCode, String reason){
        EventTrack.event("app_error", EventBuilder.createErrorReport(errorCode, subCode, reason));
    }

    public static void errorNetworkUnavailable(){
        EventTrack.event("app_error", EventBuilder.createErrorReport(202, 0, null));
    }


}
