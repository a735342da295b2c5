package com.privilin.hmcp.beans;

/**
 * The input method the client asked for (-1: none) and where that choice came from.
 */
public class ClientImeType {
    public int imeType = -1;
    public int imeTypeSource = -1;
}
