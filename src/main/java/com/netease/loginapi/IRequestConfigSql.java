package com.netease.loginapi;

/** Looks at each request configuration before it is used. */
public interface IRequestConfigSql {
}
