/*
 * Sends log entries to the console, a file appender, or both. Builder defaults are file output on,
 * console off and formatInstantly off. build always supplies a FileAppender, but the constructor
 * keeps it only when file output is enabled, so fileAppender is null otherwise. flush and release
 * act only on the file appender.
 */
package com.netease.cc.common.log;

public class CCAppender implements Appender {

    private static final String TAG = CCAppender.class.getSimpleName();

    private static final int MAX_LENGTH_OF_SINGLE_MESSAGE = 4063;

    private AndroidAppender androidAppender;
    private FileAppender fileAppender;
    private boolean isLog2Console;
    private final boolean isLog2File;
    private boolean formatInstantly;
    private int maxSingleLength;


    private CCAppender(Builder builder) {
        this.maxSingleLength = MAX_LENGTH_OF_SINGLE_MESSAGE;
        this.isLog2Console = builder.isLog2Console;
        this.isLog2File = builder.isLog2File;
        this.formatInstantly = builder.formatInstantly;
        this.androidAppender = new AndroidAppender();
        if (builder.isLog2File) {
            this.fileAppender = builder.fileAppender;
        }

    }

    @Override
    public void append(LogData logData) {
        // The assignment copies the console setting onto the entry. After direct console output it
        // is reset to false, so an entry reaches the file appender still marked for console only
        // when formatInstantly is off and file output is on.
        if ((logData.log2Console = this.isLog2Console)) {//输出到Console
            if (this.formatInstantly || !this.isLog2File) {//如果立即输出，mFormat之前输出 || 无需输出到File
                this.androidAppender.append(logData);
                logData.log2Console = false;
            }
        }
        // Here fileAppender is non-null, because build fills it and the constructor copies it
        // whenever isLog2File is true.
        if (this.isLog2File) {//输出到File
            this.fileAppender.append(logData);
        }
    }

    @Override
    public void flush(boolean sync) {
        if (this.fileAppender != null) {
            this.fileAppender.flush(sync);
        }
    }

    @Override
    public void release(boolean sync) {

        if (this.fileAppender != null) {
            this.fileAppender.release(sync);
        }
    }


    public static class Builder {
        private boolean isLog2Console;
        private boolean isLog2File;
        private FileAppender fileAppender;
        private boolean formatInstantly;


        public Builder() {

            this.isLog2File = true;
            this.formatInstantly = false;
        }


        public Builder setLog2Console(boolean isLog2Console) {
            this.isLog2Console = isLog2Console;
            return this;
        }

        public Builder setLog2File(boolean isLog2File) {
            this.isLog2File = isLog2File;
            return this;
        }

        public Builder setFormatInstantly(boolean formatInstantly) {
            this.formatInstantly = formatInstantly;
            return this;
        }

        public Builder setFileAppender(FileAppender fileAppender) {
            this.fileAppender = fileAppender;
            return this;
        }

        public CCAppender build() {

            // Creates a default FileAppender even when file output is off; the constructor then
            // drops it.
            if (this.fileAppender == null) {
                this.fileAppender = new FileAppender.Builder().build();
            }
            return new CCAppender(this);
        }
    }

}
