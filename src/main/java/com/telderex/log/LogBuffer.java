/*
 * Holds an initially empty, unsynchronized list of log entries of any type.
 */
package com.telderex.log;

import java.util.ArrayList;
import java.util.List;

public class LogBuffer {
    public final List<Object> entries;

    public LogBuffer() {
        new ThreadLocal<>();
        this.entries = new ArrayList<>();
    }

}
