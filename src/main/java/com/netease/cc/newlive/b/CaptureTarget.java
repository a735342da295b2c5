/*
 * Routes one captured frame to a single consumer chosen when the target is built: either a save
 * task or a cover callback. The builder records which of the two was set last as the mode.
 * dispatch looks only at that mode to pick the consumer and ignores the other field.
 */
package com.netease.cc.newlive.b;

import android.graphics.Bitmap;

import com.netease.cc.newlive.SavePictureTask;
import com.netease.cc.newlive.b.CoverHelper.CoverCallback;

public class CaptureTarget {
    private Mode2 mode;
    private SavePictureTask saveTask;
    private CoverCallback callback;

    private CaptureTarget(Builder builder) {
        mode = builder.mode;
        saveTask = builder.saveTask;
        callback = builder.callback;
    }

    /**
     * Does nothing when neither with method was called, because mode stays null, or when the
     * chosen consumer is null.
     */
    public void dispatch(Bitmap bitmap) {
        if (mode == Mode2.USER_REQUEST) {
            if (saveTask != null) {
                saveTask.execute(bitmap);
            }
        } else if (mode == Mode2.COVER) {
            if (callback != null) {
                callback.onBitmap(bitmap);
            }
        }
    }

    enum Mode2 {
        COVER,
        USER_REQUEST,
    }

    public static final class Builder {
        private Mode2 mode;
        private CoverCallback callback;
        private SavePictureTask saveTask;

        /**
         * Each with method overwrites the mode, so the last call made on the builder decides where
         * frames go.
         */
        public Builder withCallback(CoverCallback callback) {
            this.mode = Mode2.COVER;
            this.callback = callback;
            return this;
        }

        public Builder withSaveTask(SavePictureTask saveTask) {
            this.mode = Mode2.USER_REQUEST;
            this.saveTask = saveTask;
            return this;
        }

        public CaptureTarget build() {
            return new CaptureTarget(this);
        }
    }
}
