package com.netease.loginapi.httpexecutor.utils.parameter.library;

/** An object whose fields are a request's parameters. */
public interface Parameterizable {
    /** Whether fields without a value are sent (empty). */
    boolean addNullValue();
}
