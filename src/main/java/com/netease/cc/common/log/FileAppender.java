/*
 * Appender that first prints a pending console line, then appends the formatted line to a file
 * when the resolver accepts the level, using the file the resolver names for that level. One
 * writer stays open across calls and is swapped when the path changes. append, flush and release
 * all lock the instance, so they never interleave on the writer.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the log lines that its resolver wants in files to the resolver's current file. Without a
 * resolver there is no log directory, and nothing is written.
 */
public class FileAppender implements Appender {

    private final LogFileResolver resolver;
    private Writer writer;
    private String currentPath;

    private FileAppender(Builder builder) {
        this.resolver = builder.resolver;
    }

    @Override
    public synchronized void append(LogData logData) {
        // Clearing log2Console after printing keeps a second append of the same LogData from
        // printing it again.
        if (logData.log2Console) {
            android.util.Log.println(logData.logLevel, logData.tag, logData.buildRealMessage());
            logData.log2Console = false;
        }
        if (resolver == null || !resolver.needWrite2File(logData.logLevel)) {
            return;
        }
        String path = resolver.getLogFilePath(logData.logLevel);
        try {
            // A path that differs from the open one closes the old writer first, creates missing
            // folders, and opens the new file in append mode.
            if (writer == null || !path.equals(currentPath)) {
                release(true);
                File parent = new File(path).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                writer = new FileWriter(path, true);
                currentPath = path;
            }
            writer.write(CLogFormatter.format(logData));
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.w("FileAppender", "log write failed", e);
        }
    }

    @Override
    public synchronized void flush(boolean sync) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public synchronized void release(boolean sync) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
            // Clearing the path as well makes the next append reopen the file, even when the path
            // is the same.
            currentPath = null;
        }
    }

    public static class Builder {
        private LogFileResolver resolver;

        public Builder setLogFileResolver(LogFileResolver resolver) {
            this.resolver = resolver;
            return this;
        }

        public FileAppender build() {
            return new FileAppender(this);
        }
    }
}
