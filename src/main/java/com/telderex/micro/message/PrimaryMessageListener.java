/*
 * Empty marker interface in the message package that declares no methods.
 */
package com.telderex.micro.message;

public interface PrimaryMessageListener {
}
