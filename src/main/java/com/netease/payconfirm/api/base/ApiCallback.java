package com.netease.payconfirm.api.base;

/**
 * What ConfirmApi and EventManager hand to a task.
 */
public abstract class ApiCallback<T> implements RequestListener<T> {
}
