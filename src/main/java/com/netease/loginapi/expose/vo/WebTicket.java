/*
 * Wraps the ticket string that RToken2Ticket hands callers as its data.
 */
package com.netease.loginapi.expose.vo;

public class WebTicket {
    private final String ticket;

    public WebTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }
}
