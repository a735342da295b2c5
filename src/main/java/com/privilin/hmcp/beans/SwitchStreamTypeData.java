package com.privilin.hmcp.beans;

/**
 * What a switch of stream type hands to the other view.
 */
public class SwitchStreamTypeData {
    public String type;
    public int apkType;
    public String mCloudId;
    public PlayStreamPayloadData playData;
    public ClientImeType clientImeType;
    public CloudPlayInfo cloudPlayInfo;
    public com.privilin.hmcp.cloud.video.bean.DownloadTransferData downloadTransferData;
}
