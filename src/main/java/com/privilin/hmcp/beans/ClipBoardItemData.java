package com.privilin.hmcp.beans;

/**
 * One clipboard item sent to or from the instance: its MIME type and text.
 */
public class ClipBoardItemData {

    public String itemType;
    public String itemData;
}
