package com.draletro.play.sdk;

/**
 * Copied field by field into the plugin's own AddressConfig.
 */
public class AddressConfig {

    public String configUrl;

    public String reportUrl;
}
