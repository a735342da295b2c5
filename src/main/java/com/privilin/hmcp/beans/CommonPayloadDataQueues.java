package com.privilin.hmcp.beans;

/**
 * One queue: the place in it and the expected wait.
 */
public class CommonPayloadDataQueues {
    public int rank;
    public long waitingTime;
}
