/*
 * Holds a static instance slot, an insertion-ordered map of tasks and a Lock2 monitor.
 */
package com.draletro.impl.callback;

import java.util.LinkedHashMap;

public final class TaskRegistry {
   public static TaskRegistry instance;
   public final LinkedHashMap tasks = new LinkedHashMap<>();
   public final Lock2 lock = new Lock2();
}
