/*
 * Empty options holder each PingSession passes to PingCommand.execute.
 */
package com.draletro.impl.ping;

public final class PingOptions {
}
