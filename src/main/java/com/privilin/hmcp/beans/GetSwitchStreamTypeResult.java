package com.privilin.hmcp.beans;

/**
 * The service's answer to a stream-type switch: pool kind and the new stream's data.
 */
public class GetSwitchStreamTypeResult {
    public String apkType;
    public PlayStreamPayloadData addressInfo;
}
