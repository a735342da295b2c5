/*
 * Turns the raw scan and pay codes from a QR payment poll into a ScanStatus.
 */
package com.netease.mpay.server.response;

public class QrScanResponse extends BaseResponse {

    public enum ScanStatus {
        NOT_SCANNED,
        SCANNED_AND_PAYING,
        PAY_SUCCESS,
        PAY_FAILURE,
        QR_CODE_EXPIRED;
    }

	public int scanStatus;
    public int payStatusCode;

    /**
     * The pay code takes precedence over the scan code: 4 means success and 6 or 7 failure.
     * Otherwise, scan code 1 or 2 means scanned and paying, and anything else means not scanned.
     * For example, pay code 4 with scan code 0 still yields PAY_SUCCESS.
     */
    public ScanStatus queryStatus() {
        if (4 == payStatusCode) {
            return ScanStatus.PAY_SUCCESS;
        } else if (6 == payStatusCode || 7 == payStatusCode) {
            return ScanStatus.PAY_FAILURE;
        } else {
            if(1 == scanStatus
                    || 2 == scanStatus) {
                return ScanStatus.SCANNED_AND_PAYING;
            } else {
                return ScanStatus.NOT_SCANNED;
            }
        }
    }
}
