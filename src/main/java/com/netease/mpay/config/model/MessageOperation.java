package com.netease.mpay.config.model;

/**
 * What the mailbox is told of one message: its id and the operation's type (its read status,
 * 1 read).
 */
public class MessageOperation {
    public String id;
    public int type;

    public MessageOperation(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
