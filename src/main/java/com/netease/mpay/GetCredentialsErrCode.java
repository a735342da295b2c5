package com.netease.mpay;

/**
 * Why the credentials of a third-party login could not be given to the game.
 */
public enum GetCredentialsErrCode {
    TYPE_NOT_SUPPORT,
    NOT_INSTALLED,
    NOT_INITIALIZED,
    USER_NOT_LOGIN,
    ACCOUNT_NOT_MATCH,
    GET_CREDENTIAL_FAILED,
    UNKNOWN_ERR
}
