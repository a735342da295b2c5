/*
 * A top-up quota answer: the total and remaining quota, each as a value and a display text.
 */
package com.netease.epay.sdk.depositwithdraw.model;

public class GetQuota {
    public ChargeQuota chargeQuota;

    public static class ChargeQuota {
        public String totalQuota;
        public String totalQuotaDesc;
        public String restQuota;
        public String restQuotaDesc;
    }
}
