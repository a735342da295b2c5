/*
 * Empty class whose instances serve as monitor objects for synchronized blocks.
 */
package com.draletro.impl.callback;

public final class Lock2 {
}
