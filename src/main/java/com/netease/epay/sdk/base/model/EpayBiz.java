package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.model.BizType;

/**
 * The business the caller started, kept while a sub-flow changes CoreData.biz.
 */
public class EpayBiz {
    public static BizType ORIGINAL_BIZ = BizType.BIZ_Epay;
}
