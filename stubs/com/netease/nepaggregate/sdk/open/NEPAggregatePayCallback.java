// Stand-in for the aggregate pay SDK's UnionPay path (the maker's private SDK, not on Maven Central): told how a pay ended.
package com.netease.nepaggregate.sdk.open;

public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
