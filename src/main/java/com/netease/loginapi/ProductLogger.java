/*
 * Keeps one logger per product name and starts its send and retry worker threads the first time
 * start2 runs for that product; forProduct looks a logger up and returns null for a product that
 * was never started.
 */
package com.netease.loginapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProductLogger extends BaseLogger {

    public final static Map<String, ProductLogger> instances = new HashMap<>();

    public ProductLogger(Context context, NEConfig config) {
        super(context, config);
    }

    public static void start2(Context context, NEConfig config) {
        String product = config.getProduct();
        ProductLogger logger = instances.get(product);
        if (logger == null) {
            logger = new ProductLogger(context, config);
            instances.put(product, logger);
        }
        // The started flag keeps repeat calls from spawning more threads; it is set only after
        // onStart returns.
        if (!logger.started) {
            new Thread(logger.new SendWorker()).start();
            new Thread(logger.new RetryWorker()).start();

            logger.onStart();
            logger.started = true;
        }
    }

    public static ProductLogger forProduct(String product) {
        return instances.get(product);
    }
}
