package com.netease.epay.brick.rcollect;

import java.util.ArrayList;
import java.util.List;

/** Finds, in a caught report, the modules (package prefixes) the app cares about. */
public abstract class DefaultAnalyzer {
    public abstract List<String> careAbout();

    /** The cared-about modules the report names, each once, in careAbout's order. */
    public List<String> analyze(String info) {
        List<String> found = new ArrayList<>();
        List<String> care = careAbout();
        for (int i = 0; care != null && info != null && i < care.size(); i++) {
            String module = care.get(i);
            if (module != null && !module.isEmpty() && info.contains(module) && !found.contains(module)) {
                found.add(module);
            }
        }
        return found;
    }
}
