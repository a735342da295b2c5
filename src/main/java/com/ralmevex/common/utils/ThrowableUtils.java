/*
 * Returns a throwable's full stack trace, including any "Caused by" chain, as the text
 * printStackTrace writes.
 */
package com.ralmevex.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

    public static String throwable2String(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
