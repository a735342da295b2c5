package com.netease.mpay.task.base;

/**
 * The result of a server task: its answer, or an error code with the message to show.
 */
public interface ResultCallback2<T> {

    enum ErrorCode {
        ERR_DEFAULT,
        /** A network failure: the same request may be sent again. */
        ERR_RETRY,
        /** The session is no longer valid: the user must log in again. */
        ERR_LOGOUT,
        ERR_ACCOUNT_IN_DELETION,
        ERR_ACCOUNT_HAS_BEEN_DELETED,
        ERR_QR_CODE_EXPIRED,
        ERR_PASS_VERIFY,
        ERR_FORCE_SMS_LOGIN,
        ERR_ROLLBACK_REALNAME,
        /** The login needs an SMS code to go on. */
        ERR_SMS_VERIFY,
        /** The login needs the account's password set first. */
        ERR_SET_PASS;

        /**
         * Whether trying again may succeed.
         */
        public boolean isRecoverable() {
            return this == ERR_RETRY;
        }

        /**
         * Whether the error ends the user's session (log out, account deleted or being deleted).
         */
        public boolean isFatal() {
            return this == ERR_LOGOUT || this == ERR_ACCOUNT_IN_DELETION || this == ERR_ACCOUNT_HAS_BEEN_DELETED;
        }

        /**
         * Whether the user gave the step up; no task reports a cancel as an error code.
         */
        public boolean isCanceled() {
            return false;
        }
    }

    void onError(ErrorCode code, String message);

    void onSuccess(T result);
}
