/*
 * Runs a given Runnable on the Runner base, ignoring the params and always returning null.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Runner;

public class RunnableTask extends Runner {

    private Runnable task;

    public RunnableTask(Runnable task) {
        this.task = task;
    }

    protected Void runTask(Void... params) {
        // A null task throws NullPointerException here.
        task.run();
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((Void[]) params);
    }
}
