/*
 * Collects render timestamps in a fixed ring buffer and hands them in batches to an
 * EglRenderer.FrameCallback from a background thread. The renderer calls pushRenderedTime() for
 * each frame. RenderDataThread wakes once a second, and popData() delivers every value between
 * popIndex and pushIndex, in one array or, after a wrap, in two. setFrameCallback() swaps the
 * callback and restarts that thread.
 */
package org.webrtc;

import java.util.Arrays;

public class FrameRenderDelayCallback {
    private static final String TAG = "FrameRenderDelayCallback";
    private EglRenderer.FrameCallback mFrameCallback;
    public RenderDataThread renderDataThread;
    private final int BUFFER_SIZE = 240;
    private long[] buffer = new long[BUFFER_SIZE];
    /**
     * Only pushRenderedTime() writes pushIndex and only popData() writes popIndex, on different
     * threads; volatile lets each side see the other's latest value.
     */
    private volatile int pushIndex = 0;
    private volatile int popIndex = 0;
    private Object frameCallbackLock = new Object();

    public void setFrameCallback(EglRenderer.FrameCallback mCallback) {
        synchronized (this.frameCallbackLock) {
            this.mFrameCallback = mCallback;
        }
        // Interrupting the old poller ends its loop, and passing null stops delivery. popIndex is
        // not reset, so a new thread picks up where the old one stopped.
        RenderDataThread renderDataThread = this.renderDataThread;
        if (renderDataThread != null) {
            renderDataThread.interrupt();
        }
        if (mCallback != null) {
            this.renderDataThread = new RenderDataThread();
            this.renderDataThread.start();
        }
    }

    public void pushRenderedTime(long timeStampMs) {
        int index = this.pushIndex;
        long[] times = this.buffer;
        // Ring buffer: wrap around before the last slot.
        if (index >= times.length - 1) {
            // Slots 0..238 hold data; slot 239 is never written because pushIndex goes back to 0
            // once it reaches 239.
            this.pushIndex = 0;
        }
        long[] target = this.buffer;
        int writeIndex = this.pushIndex;
        target[writeIndex] = timeStampMs;
        this.pushIndex = writeIndex + 1;
    }

    private void popData() {
        long[] copyBuffer;
        int lastPopIndex = this.popIndex;
        int lastPushIndex = this.pushIndex;
        if (lastPopIndex == lastPushIndex) {
            return;
        }
        if (lastPushIndex > lastPopIndex) {
            copyBuffer = Arrays.copyOfRange(this.buffer, lastPopIndex, lastPushIndex);
            synchronized (this.frameCallbackLock) {
                EglRenderer.FrameCallback frameCallback = this.mFrameCallback;
                if (frameCallback != null) {
                    frameCallback.onFrameRendered(copyBuffer);
                }
            }
        } else {
            // The write index wrapped: deliver the tail of the buffer, then the head.
            long[] tailBuffer = Arrays.copyOfRange(this.buffer, lastPopIndex, 239);
            synchronized (this.frameCallbackLock) {
                EglRenderer.FrameCallback frameCallback = this.mFrameCallback;
                if (frameCallback != null) {
                    frameCallback.onFrameRendered(tailBuffer);
                }
            }
            copyBuffer = Arrays.copyOfRange(this.buffer, 0, lastPushIndex);
            // This second delivery also happens under frameCallbackLock, like the first.
            synchronized (this.frameCallbackLock) {
                EglRenderer.FrameCallback frameCallback = this.mFrameCallback;
                if (frameCallback != null && frameCallback != null) {
                    frameCallback.onFrameRendered(copyBuffer);
                }
            }
        }
        // Moves to the pushIndex snapshot, so times pushed during delivery go out on the next
        // pass.
        this.popIndex = lastPushIndex;
    }

    public class RenderDataThread extends Thread {
        private RenderDataThread() {
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // An interrupt during the sleep exits at once; one that arrives during
                    // popData() is caught by the loop condition.
                    sleep(1000L);
                } catch (InterruptedException e) {
                    break;
                }
                FrameRenderDelayCallback.this.popData();
            }
            Logging.d(FrameRenderDelayCallback.TAG, "RenderDataThread interrupte");
        }
    }
}
