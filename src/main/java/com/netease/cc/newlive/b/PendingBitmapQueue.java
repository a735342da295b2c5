/*
 * Holds capture targets until a frame is available, then hands each waiting target its own copy of
 * that frame in arrival order. Once closed, it accepts no new targets and reports nothing pending,
 * though targets already queued are still served by deliver.
 */
package com.netease.cc.newlive.b;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PendingBitmapQueue {
    private boolean closed = false;
    private ArrayList<CaptureTarget> pending = new ArrayList<>();

    public boolean hasPending() {
        return !this.closed && !this.pending.isEmpty();
    }

    public void enqueue(CaptureTarget captureTarget) {
        if (!this.closed && captureTarget != null) {
            this.pending.add(captureTarget);
        }
    }

    /**
     * Drains the whole queue; a null frame gives every target null, and the shared frame is
     * recycled afterwards, so callers must not use it after this call.
     */
    public void deliver(Bitmap sharedBitmap) {
        while (!this.pending.isEmpty()) {
            CaptureTarget target = this.pending.remove(0);
            Bitmap bitmap = null;
            if (sharedBitmap != null) {
                // Each target gets a separate copy, so one target recycling its bitmap cannot
                // affect the others.
                bitmap = sharedBitmap.copy(sharedBitmap.getConfig(), sharedBitmap.isMutable());
            }
            target.dispatch(bitmap);
        }
        if (sharedBitmap != null && !sharedBitmap.isRecycled()) {
            sharedBitmap.recycle();
        }
    }

    public void close() {
        this.closed = true;
    }
}
