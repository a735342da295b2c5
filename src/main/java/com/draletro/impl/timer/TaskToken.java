/*
 * Marker type for timer listeners; TickTask casts each stored token to TimeoutListener before
 * calling it.
 */
package com.draletro.impl.timer;

public interface TaskToken {
}
