/*
 * Result holder for a QR code: its raw text, its parsed PayQrCodeInfo and an integer type.
 */
package com.netease.payconfirm.api.result;

import com.netease.payconfirm.PayQrCodeInfo;
import com.netease.payconfirm.api.base.BaseResult;

public final class QrCodeResult extends BaseResult<QrCodeResult> {

    public String qrCodeText;

    public PayQrCodeInfo qrCodeInfo;

    public int qrCodeType;
}
