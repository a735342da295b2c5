package com.netease.httpdns.score.socketScore;

import java.util.List;

public interface DetectIpsListener {
    /**
     * @param rttModels the IPs by connect time, failed ones (time -1) last
     */
    void onDetectIpsFinish(String domain, List<IpDetectModel> rttModels);
}
