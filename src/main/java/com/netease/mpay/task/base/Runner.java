package com.netease.mpay.task.base;

import android.os.AsyncTask;

/**
 * A piece of work run off the main thread (execute()), its result handed on the main thread.
 */
public abstract class Runner extends AsyncTask<Object, Object, Object> {
}
