package com.telderex.entity.eventbus;

/**
 * 下载事件
 */
public class DownEvent {
}
