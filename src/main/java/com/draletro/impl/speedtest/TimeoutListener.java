package com.draletro.impl.speedtest;

import com.draletro.impl.timer.TaskToken;

/**
 * A timer entry's callback: TimerCache calls it once its interval has passed.
 */
public interface TimeoutListener extends TaskToken {

    void onTimeout();
}
