/*
 * Keeps log records made before logging is set up and replays them once it is ready. preLog and
 * flushPreLog only post messages to a Handler on the main Looper, so the list is changed only on
 * the main thread, in posting order. Once the buffer holds maxPreLogCount records, further records
 * are only counted as lost. A flush replays the buffer through actionLog, adds a summary record
 * with the saved and lost counts, then resets the state.
 */
package com.netease.cc.common.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化Log之前用于保存这段时间的日志
 * <p>
 */
public class PreLog {

    private static int ACTION_PRELOG = 1;
    private static int ACTION_FLUSH = 2;

    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ACTION_PRELOG) {
                if (preLogList == null) {
                    preLogList = new ArrayList<>();
                }
                // With the default of 50, the 51st and later records only raise lostLogCount.
                if (preLogList.size() < maxPreLogCount) {
                    preLogList.add((LogData) msg.obj);
                } else {
                    lostLogCount++;
                }
            } else if (msg.what == ACTION_FLUSH) {
                // Without an actionLog, or with an empty buffer, the flush does nothing and any
                // buffered records stay for a later flush.
                if (preLogList == null || preLogList.size() == 0 || actionLog == null) {
                    return true;
                }
                for (LogData logData : preLogList) {
                    actionLog.log(logData);
                }
                LogData logData = LogData.obtain(4, "CLog", null,
                        "------LOG初始化完成，初始化之前保存了%s条日志，丢失了%s条日志------", preLogList.size(), lostLogCount);
                actionLog.log(logData);
                preLogList.clear();
                // Setting the list to null lets the next buffered record start a new list.
                preLogList = null;
                lostLogCount = 0;
            }
            return true;
        }
    });

    private static ActionLog actionLog;

    // 初始化之前保存日志列表
    private static List<LogData> preLogList;

    // 初始化之前最大保存日志数量，默认50条
    private static int maxPreLogCount = 50;

    // 日志丢失数量
    private static int lostLogCount;

    /** 保存日志 */
    public static void preLog(LogData logData) {
        Message msg = Message.obtain();
        msg.what = ACTION_PRELOG;
        msg.obj = logData;
        handler.sendMessage(msg);
    }

    /** 清理并输出日志 */
    public static void flushPreLog() {
        Message msg = Message.obtain();
        msg.what = ACTION_FLUSH;
        handler.sendMessage(msg);
    }

    interface ActionLog {
        void log(LogData logData);
    }


    /**
     * Read only when a flush message is handled, so it must be set before that message reaches the
     * main thread.
     */
    public static void setActionLog(ActionLog actionLog) {
        PreLog.actionLog = actionLog;
    }

    public static void setMaxPreLogCount(int maxPreLogCount) {
        PreLog.maxPreLogCount = maxPreLogCount;
    }
}
