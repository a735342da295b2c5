package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;

/** The order's amount for a pay method (get_pay_amount.htm); initAmountData makes it the order's. */
public class GetPayAmount {
    public String orderAmount;
    public String realPayAmount;

    public void initAmountData() {
        if (orderAmount != null) {
            BaseData.originalAmount = LogicUtil.getBigDecimalFromString(orderAmount);
        }
        if (realPayAmount != null) {
            BaseData.orderAmount = LogicUtil.getBigDecimalFromString(realPayAmount);
        }
    }
}
