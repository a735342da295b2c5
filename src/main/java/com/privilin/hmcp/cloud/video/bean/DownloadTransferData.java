package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.DownloadMode;
import java.util.List;

/**
 * A hung-up download handed over to carry on: its session, files and mode.
 */
public class DownloadTransferData {

    public String cid;
    public List<CloudFile> files;
    public DownloadMode downloadMode;
}
