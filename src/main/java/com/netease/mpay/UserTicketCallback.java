package com.netease.mpay;

/**
 * The game's callback for a user ticket: the ticket, or an error code (3 failed, 4 cancelled) and
 * its message.
 */
public interface UserTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int code, String message);
}
