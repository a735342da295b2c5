/*
 * Holds shared integer result codes for analytics, such as the network error code.
 */
package com.telderex.statistics;

@SuppressWarnings("SpellCheckingInspection")
public interface AnalyticsCode {

    int NETWORK_ERROR = 202;        // 网络错误
}
