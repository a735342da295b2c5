package com.privilin.hmcp.beans;

import java.util.List;

/**
 * A clipboard message to the instance: the action code (e.g. "paste"), the data type and the items.
 */
public class ClipBoardData {

    public String code;
    public int dataType;
    public List<ClipBoardItemData> data;
}
