package com.netease.epay.sdk.stable;

import java.util.List;

/** A module of the host that wants to hear of crashes in the modules it names. */
public interface CrashObserver {
    /** The modules (package prefixes) this observer cares about. */
    List<String> careList();

    /** A crash named these cared-about modules. */
    void notifyCrashEvent(List<String> moduleList);
}
