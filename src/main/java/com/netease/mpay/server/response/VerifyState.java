package com.netease.mpay.server.response;

import java.util.ArrayList;

/**
 * The verification steps the server still wants before a login completes.
 */
public class VerifyState {

    public enum VerifyStep {
        VERIFY,
        VERIFY_SMS,
        VERIFY_PASSWORD,
        VERIFY_REALNAME;

        /**
         * The step a server name stands for, or null for one this SDK does not know.
         */
        public static VerifyStep fromName(String name) {
            for (VerifyStep step : values()) {
                if (step.name().equalsIgnoreCase(name)) {
                    return step;
                }
            }
            return null;
        }
    }

    private final ArrayList<VerifyStep> steps = new ArrayList<VerifyStep>();

    public void addStep(VerifyStep step) {
        if (step != null && !steps.contains(step)) {
            steps.add(step);
        }
    }

    public boolean hasStep(VerifyStep step) {
        return steps.contains(step);
    }

    public int getStepCount() {
        return steps.size();
    }
}
