/*
 * Timer task that calls resume on the given AntiBlockQueue unless that queue is still marked
 * paused.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.TimerTask;

// 定时检查：若已不处于暂停状态，则恢复阻塞队列
final class CheckPausedTask extends TimerTask {
    private final AntiBlockQueue queue;

    CheckPausedTask(AntiBlockQueue queue) {
        this.queue = queue;
    }

    public final void run() {
        AasLog.debug("mCheckPausedTimer 2");
        // paused is volatile, so this timer thread sees the latest value.
        if (!this.queue.paused) {
            AasLog.debug("mCheckPausedTimer onResume");
            this.queue.resume();
        }

    }
}
