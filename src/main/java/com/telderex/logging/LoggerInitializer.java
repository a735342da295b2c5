/*
 * Builds one logger when the class first loads: a PrettyLogger whose printer hands lines to a
 * CsvWriteHandler on its own HandlerThread, which writes under a "logger" folder on external
 * storage. The logger is wrapped in a LoggerWrapper and appended to the shared
 * LogBufferHolder.buffer.entries list.
 */
package com.telderex.logging;

import android.os.Environment;
import android.os.HandlerThread;

import com.telderex.log.HandlerLogger;
import com.telderex.log.LogBufferHolder;
import com.telderex.log.LoggerWrapper;
import com.telderex.log.PrettyLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggerInitializer {

    public static final int logLevel = 0;

    // Registers a file logger tagged "lpMessage" when the class is loaded
    static {
        final String LINE_SEPARATOR = PrettyLogger.LINE_SEPARATOR;
        PrettyLogger.Builder builder = new PrettyLogger.Builder();
        builder.tag = "lpMessage";
        builder.formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.getDefault());
        // The date is taken once, at class load, not per message.
        if (null == builder.date)
            builder.date = new Date();
        if (null == builder.formatter)
            builder.formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
        if (null == builder.printer) {
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "logger";
            HandlerThread thread = new HandlerThread("AndroidFileLogger." + folder);
            // The thread must be started before getLooper(), which only hands back a looper for a
            // running thread.
            thread.start();
            HandlerLogger.CsvWriteHandler handler = new HandlerLogger.CsvWriteHandler(thread.getLooper(), folder, 512000);
            builder.printer = new HandlerLogger(handler);
        }
        PrettyLogger prettylogger = new PrettyLogger(builder);
        LoggerWrapper logger = new LoggerWrapper(prettylogger);
        // The logger is only reachable through this shared list.
        LogBufferHolder.buffer.entries.add(logger);
    }

}
