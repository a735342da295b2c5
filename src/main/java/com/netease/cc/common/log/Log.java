/*
 * Static logging front end that forwards every call to CLog.log with a numeric android.util.Log
 * level and an empty argument array. Most overloads take isFile2Console. When it is true, v, d, i
 * and w use LOG_FILE_LEVEL and e uses 6. When it is false, v uses 2 and the rest use 3. Overloads
 * without the flag use a fixed level of their own. Overloads that take a Throwable pass it to the
 * CLog.log form that accepts one.
 */
package com.netease.cc.common.log;

@Deprecated
public class Log {

    /**
     * The levels a formatter names.
     */
    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    /**
     * Level used by v, d, i and w when isFile2Console is true. 4 is android.util.Log's info, and
     * setLogFileLevel changes it for every later call.
     */
    private static int LOG_FILE_LEVEL = 4;
    /**
     * One shared empty array, so each call passes no format arguments and no new varargs array is
     * built.
     */
    private static final Object[] ARGS = new Object[0];

    /**
     * Any int is accepted; a value outside 2 to 7 reaches CLog.log unchanged.
     */
    public static void setLogFileLevel(int level) {
        LOG_FILE_LEVEL = level;
    }

    @Deprecated
    public static void v(String tag, String msg, boolean isFile2Console) {
        // With the default file level, v("Tag", "x", true) reaches CLog.log at level 4, while
        // v("Tag", "x", false) uses 2 (verbose).
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, msg, ARGS);
        } else {
            CLog.log(2, tag, msg, ARGS);
        }

    }

    @Deprecated
    public static void v(String tag, String msg) {
        CLog.log(2, tag, msg, ARGS);
    }

    @Deprecated
    public static void v(String msg, boolean isFile2Console) {
        if (isFile2Console) {
            // A null tag is passed on as is, so the tag that is printed is left to CLog.log.
            CLog.log(LOG_FILE_LEVEL, null, msg, ARGS);
        } else {
            CLog.log(2, null, msg, ARGS);
        }
    }

    @Deprecated
    public static void v(String tag, String msg, Throwable e, boolean isFile2Console) {
        // The Throwable goes to CLog.log ahead of the message, in the overload that takes one.
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, e, msg, ARGS);
        } else {
            CLog.log(2, tag, e, msg, ARGS);
        }
    }

    @Deprecated
    public static void d(String msg) {
        CLog.log(3, null, msg, ARGS);

    }

    @Deprecated
    public static void d(String tag, String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, msg, ARGS);
        } else {
            CLog.log(3, tag, msg, ARGS);
        }

    }

    @Deprecated
    public static void d(String tag, String msg) {
        CLog.log(3, tag, msg, ARGS);
    }

    @Deprecated
    public static void d(String tag, String msg, Throwable e, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, e, msg, ARGS);
        } else {
            CLog.log(3, tag, e, msg, ARGS);
        }

    }

    @Deprecated
    public static void d(String msg, Throwable e, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, null, e, msg, ARGS);
        } else {
            CLog.log(3, null, e, msg, ARGS);
        }
    }

    @Deprecated
    public static void i(String tag, String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, msg, ARGS);

        } else {
            CLog.log(3, tag, msg, ARGS);
        }
    }

    @Deprecated
    public static void i(String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, null, msg, ARGS);
        } else {
            CLog.log(3, null, msg, ARGS);

        }
    }

    @Deprecated
    public static void i(String tag, String msg) {
        CLog.log(3, tag, msg, ARGS);

    }

    @Deprecated
    public static void w(String tag, String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, msg, ARGS);
        } else {
            CLog.log(3, tag, msg, ARGS);
        }
    }


    /**
     * Without the flag, this overload logs at 5 (warn). With the flag false, the w overloads log
     * at 3.
     */
    @Deprecated
    public static void w(String tag, String msg) {
        CLog.log(5, tag, msg, ARGS);

    }

    @Deprecated
    public static void w(String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, null, msg, ARGS);
        } else {
            CLog.log(3, null, msg, ARGS);
        }
    }

    @Deprecated
    public static void w(String tag, String msg, Throwable e, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, tag, e, msg, ARGS);
        } else {
            CLog.log(3, tag, e, msg, ARGS);
        }
    }

    @Deprecated
    public static void w(String msg, Throwable e, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(LOG_FILE_LEVEL, null, e, msg, ARGS);

        } else {
            CLog.log(3, null, e, msg, ARGS);
        }


    }

    @Deprecated
    public static void e(String tag, String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(6, tag, msg, ARGS);
        } else {
            CLog.log(3, tag, msg, ARGS);
        }
    }

    @Deprecated
    public static void e(String msg, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(6, null, msg, ARGS);
        } else {
            CLog.log(3, null, msg, ARGS);
        }
    }


    @Deprecated
    public static void e(String tag, String msg, Throwable e, boolean isFile2Console) {

        if (isFile2Console) {
            CLog.log(6, tag, e, msg, ARGS);

        } else {
            CLog.log(3, tag, e, msg, ARGS);

        }

    }

    @Deprecated
    public static void e(String msg, Throwable e, boolean isFile2Console) {
        if (isFile2Console) {
            CLog.log(6, null, e, msg, ARGS);
        } else {
            CLog.log(3, null, e, msg, ARGS);
        }
    }
}
