package com.netease.epay.sdk.base_pay;

/**
 * The coupons chosen for the order (red packet, voucher, promotion); choosing another pay
 * method drops them (resetMarkFlag).
 */
public class PayConstants {
    private static String selectedRedPaperId;
    private static String selectedVoucherId;
    private static String selectedPromotionId;

    public static String getSelectedRedPaperId() {
        return selectedRedPaperId;
    }

    public static String getSelectedVoucherId() {
        return selectedVoucherId;
    }

    public static String getSelectedPromotionId() {
        return selectedPromotionId;
    }

    public static void setSelected(String redPaperId, String voucherId, String promotionId) {
        selectedRedPaperId = redPaperId;
        selectedVoucherId = voucherId;
        selectedPromotionId = promotionId;
    }

    public static void resetMarkFlag() {
        setSelected(null, null, null);
    }
}
