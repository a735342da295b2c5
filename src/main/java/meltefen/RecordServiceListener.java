package meltefen;

import com.netease.cc.common.log.CLog;

/**
 * The host of the live room controllers (the record service), told where the live stands.
 */
public interface RecordServiceListener {

    default void onLiveStarted() {
        CLog.i("RecordServiceListener", "live started");
    }

    default void onShowEndActivity() {
        CLog.i("RecordServiceListener", "live end screen");
    }

    default void onFinishLive() {
        CLog.i("RecordServiceListener", "live finished");
    }
}
