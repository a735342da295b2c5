/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.telderex.speed;

public interface SpeedListener {
}
