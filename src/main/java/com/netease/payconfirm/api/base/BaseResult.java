package com.netease.payconfirm.api.base;

/**
 * Base of the confirm server's parsed answers.
 */
public abstract class BaseResult<T extends BaseResult<T>> {
}
