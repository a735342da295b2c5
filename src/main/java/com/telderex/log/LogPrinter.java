package com.telderex.log;

/**
 * Handles the final formatted log strings into files.
 * 打印接口
 */
public interface LogPrinter {

}
