package com.netease.epay.logs.pacman;

/** How PacMan batches the events: how often it sends, how many at once, how much it keeps. */
public abstract class Config {
    public abstract long executeInterval();

    public abstract int batchSize();

    public abstract long maxSize();

    public abstract void handleException(Exception e);
}
