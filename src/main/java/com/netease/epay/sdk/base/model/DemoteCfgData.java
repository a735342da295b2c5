package com.netease.epay.sdk.base.model;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * The server's degrade rules per business; a rule of type "demote" closes that business with its
 * message.
 */
public class DemoteCfgData {
    public RuleResult chargeDegrade;
    public RuleResult signPayDegrade;
    public RuleResult addCardDegrade;
    public RuleResult addCardUpgradeDegrade;
    public RuleResult withdrawDegrade;
    public RuleResult bindAccountDegrade;
    public RuleResult forgetPwdDegrade;
    public RuleResult sentryTrackEventsConfig;
    public RuleResult shaobingTrackEventsConfig;
    public RuleResult hostChecker;

    public static class RuleResult {
        public String type;
        public String msg;
        /** The order the rule was applied to. */
        public String orderId;
    }

    /** Shows the rule's message and returns true when the business is degraded. */
    public static boolean processRuleResult(FragmentActivity activity, RuleResult rule) {
        if (rule == null || !"demote".equals(rule.type)) {
            return false;
        }
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(rule.msg), activity);
        return true;
    }
}
