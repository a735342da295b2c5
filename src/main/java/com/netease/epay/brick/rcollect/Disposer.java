package com.netease.epay.brick.rcollect;

import java.util.List;

/** Takes what the runtime collector caught: the report, then the cared-about modules it names. */
public interface Disposer {
    void dispose(String info, Object data);

    void foundCareList(List<String> moduleList);
}
