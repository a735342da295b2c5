package com.netease.epay.logs.pacman;

import java.util.LinkedList;

/** Sends a batch of events; true when they are done with (sent, or not to be retried). */
public abstract class PacManAction {
    /** Sent once the batch is full. */
    public static final int MODE_SIZE = 1;
    /** Sent on every interval. */
    public static final int MODE_TIME = 2;

    public abstract boolean execute(LinkedList<String> list);

    public abstract int actionMode();
}
