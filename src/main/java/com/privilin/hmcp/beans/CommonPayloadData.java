package com.privilin.hmcp.beans;

import java.util.List;

/**
 * Queue positions and interval wait of a service operation.
 */
public class CommonPayloadData {
    public List<CommonPayloadDataQueues> queues;
    public long intervalTime;
    public int index;
    public int time;
    public int waitTotalNum;
    public String timeStr;
}
