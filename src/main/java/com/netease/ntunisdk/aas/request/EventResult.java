package com.netease.ntunisdk.aas.request;

/**
 * Result of a game event upload: besides the codes, the server's message and how to prompt it.
 */
public class EventResult extends BaseResult {
    public String message;
    public int promptType;
}
