/*
 * Appends CSV text to numbered log files on a Looper thread. HandlerLogger only keeps a non-null
 * Handler. CsvWriteHandler takes the CSV string from each message's obj, finds the
 * highest-numbered logs_N.csv in the folder, and appends to it while it is under maxFileSize, or
 * else starts the next number.
 */
package com.telderex.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HandlerLogger implements LogPrinter {

    public final Handler handler;

    public HandlerLogger(Handler handler) {
        this.handler = Preconditions.checkNotNull(handler);
    }


    public static class CsvWriteHandler extends Handler {

        public final String logFolder;
        public final int maxFileSize;

        /**
         * maxFileSize is compared with File.length, so it counts bytes.
         */
        public CsvWriteHandler(Looper looper, String logFolder, int maxFileSize) {
            super(Preconditions.checkNotNull(looper));
            this.logFolder = Preconditions.checkNotNull(logFolder);
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void handleMessage(Message msg) {
            String csvFile = (String) msg.obj;
            File dir = new File(logFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filePrex = "logs";
            int i = 0;
            File file = new File(dir, String.format("%s_%s.csv", filePrex, i));
            File lastFile = null;
            // Stops at the first missing index, e.g. with logs_0 and logs_1 present, file ends as
            // logs_2.csv and lastFile as logs_1.csv.
            while (file.exists()) {
                i++;
                lastFile = file;
                file = new File(dir, String.format("%s_%s.csv", filePrex, i));
            }
            //如果最新的文件没有达到大小，就在这个文件中加数据
            if (lastFile != null && lastFile.length() < maxFileSize) {
                file = lastFile;
            }

            FileWriter fileWriter = null;
            try {
                // Append mode keeps the existing contents.
                fileWriter = new FileWriter(file, true);
                Preconditions.checkNotNull(csvFile);
                fileWriter.append(csvFile);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // On an IOException the message is dropped, and only a best-effort flush and close
                // run.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                    } catch (IOException e1) { /* fail silently */ }
                    try {
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }
    }
}
