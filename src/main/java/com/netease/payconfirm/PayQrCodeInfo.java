package com.netease.payconfirm;

/**
 * The order behind a pay QR code, as the confirm server describes it.
 */
public class PayQrCodeInfo {
    public String confirmId;
    public String orderId;
    public String gameName;
    public String goodsName;
    public String price;
    public String userId;

    @Override
    public String toString() {
        return "PayQrCodeInfo{" + confirmId + ", " + orderId + ", " + goodsName + ", " + price + "}";
    }
}
