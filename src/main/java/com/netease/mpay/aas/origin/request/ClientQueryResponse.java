package com.netease.mpay.aas.origin.request;

/**
 * The anti-addiction server's answer to a client query: whether to guide the player and the
 * player's age range.
 */
public class ClientQueryResponse extends AasStatusResponse {
    public int aasGuide;
    public int ageRange;
}
