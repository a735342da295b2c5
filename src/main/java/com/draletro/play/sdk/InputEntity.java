package com.draletro.play.sdk;

/**
 * An input device as the plugin reports it; copied field by field from the plugin's InputEntity.
 */
public class InputEntity {

    public int deviceId;

    public String name;

    public int type;
}
