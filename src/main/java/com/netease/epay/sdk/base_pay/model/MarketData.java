package com.netease.epay.sdk.base_pay.model;

/** A marketing banner of the cashier: its title, and the detail shown when tapped. */
public class MarketData {
    public String title;
    public String desc;
}
