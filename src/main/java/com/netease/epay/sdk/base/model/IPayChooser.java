/*
 * Describes a payment option offered for choosing: its texts, its icon, optional coupon text and
 * whether it can be used.
 */
package com.netease.epay.sdk.base.model;

public interface IPayChooser {

    String getLabel();
    String getTitle();
    String getDesp();
    String getIconUrl(); // 用于展示的小图url，优先使用
    int getIconDefaultRes(); // 默认显示的小图本地资源，未获取getIconUrl时或加载失败时显示

    default String getCouponInfo() {
        return null;
    }

    boolean isUsable();
}
