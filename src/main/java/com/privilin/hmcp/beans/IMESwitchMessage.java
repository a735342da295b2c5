package com.privilin.hmcp.beans;

/**
 * The instance's answer to an IME switch.
 */
public class IMESwitchMessage extends BaseSwitchIMEMessageProtocol {
}
