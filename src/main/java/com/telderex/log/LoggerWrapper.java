/*
 * Wraps a LogStrategy, rejecting a null one at construction with a NullPointerException.
 */
package com.telderex.log;

public class LoggerWrapper  {


    public final LogStrategy adapter;

    public LoggerWrapper(LogStrategy adapter) {
        this.adapter = Preconditions.checkNotNull(adapter);
    }

}
