package com.telderex.log;

/**
 * Used for generating and formatting log messages into file logs.
 */
public interface LogStrategy {
}
