// Stand-in for the aggregate pay SDK's UnionPay path (the maker's private SDK, not on Maven Central): a pay outcome.
package com.netease.nepaggregate.sdk.open;

public class NEPAggregatePayResult {
    public enum PayCode {
        SUCCESS("0000", "paid"),
        FAIL("0001", "pay failed"),
        CANCEL("0002", "left without paying");

        private final String payCode;
        private final String payDesc;

        PayCode(String payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public String getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }

    public final PayCode code;

    public NEPAggregatePayResult(PayCode code) {
        this.code = code;
    }
}
