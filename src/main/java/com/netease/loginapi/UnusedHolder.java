/*
 * Declares an empty class with no members beyond the implicit constructor.
 */
package com.netease.loginapi;

public class UnusedHolder {
}
