package com.netease.epay.sdk.base_pay.model;

/** The link that opens a bank's app for paying the order. */
public class EBankSchema {
    public String schema;
}
