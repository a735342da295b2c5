package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of a task that was hung up, and the play session they belong to.
 */
public class HangUpData {

    public String mHangUpCid;
    public List<CloudFile> mHangUpFiles = new ArrayList<>();
}
