package com.netease.epay.sdk.datac;

/**
 * How usage events are sent: the app key they go under, whether they are posted in batches and of
 * what size, and the class the data points are built with.
 */
public class DataCollectInit {
    final String appKey;
    final boolean batchEnable;
    final int batchSize;
    final Class<?> pointClass;
    boolean debug;

    public DataCollectInit(String appKey, boolean batchEnable, int batchSize, Class<?> pointClass) {
        this.appKey = appKey;
        this.batchEnable = batchEnable;
        this.batchSize = batchSize;
        this.pointClass = pointClass;
    }

    public DataCollectInit debug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
