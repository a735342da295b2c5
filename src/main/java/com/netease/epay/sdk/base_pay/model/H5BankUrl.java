package com.netease.epay.sdk.base_pay.model;

/** The bank's web page the order is paid on. */
public class H5BankUrl {
    public String h5EbankUrl;
}
