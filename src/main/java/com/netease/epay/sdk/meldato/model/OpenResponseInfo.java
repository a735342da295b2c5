package com.netease.epay.sdk.meldato.model;

public class OpenResponseInfo {
    public String meldaToStatus;
}
