/*
 * Runnable that carries its product and function names so a rejection handler can report which
 * task was refused.
 */
package com.netease.loginapi;

public abstract class ReportTask implements Runnable {
    public final String product;
    public final String function;

    public ReportTask(String product, String function) {
        this.product = product;
        this.function = function;
    }
}
