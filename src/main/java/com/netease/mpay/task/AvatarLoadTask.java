/*
 * Loads an avatar bitmap and reports it to a BitmapListener instead of a ResultCallback2. When no
 * image URL is given, it first asks the server for one with an AvatarRequest that uses the account
 * uid. It then loads the image through the session's ImageCache at a square size. onLoginResult
 * wraps the result in a callback that turns a null bitmap into onUrl and a failure into onError.
 * The caller starts it with start, which returns the task for chaining.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.storage.ImageCache;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AvatarRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.result.TaskResult;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class AvatarLoadTask extends Request2 {

    /**
     * On success the listener gets either onBitmap or onUrl, never both; failures go to onError.
     */
    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);

        void onUrl(String url);

        void onError(ResultCallback2.ErrorCode errorType, String errorMessage);
    }

    private BitmapListener listener;

    private String appKey;
    private String orderId;
    private String sessionId;
    private String imageUrl;
    private int size;

    public AvatarLoadTask(Activity context, String appId, String key, String appKey, String orderId, String sessionId, String imageUrl, int size, BitmapListener listener) {
        // No callback goes to the base class; onLoginResult supplies its own one that forwards to the
        // listener.
        super(context, appId, key, null);

        this.appKey = appKey;
        this.orderId = orderId;
        this.sessionId = sessionId;
        this.imageUrl = imageUrl;
        this.size = size;
        this.listener = listener;
    }

    protected Bitmap loadBitmap(TaskContext iContext) throws ServerError {
        if (TextUtils.isEmpty(imageUrl)) {
            UrlBuilder builder = new UrlBuilder(context, appId, key);
            MessageResponse response = (MessageResponse) builder.request(new AvatarRequest(appId, iContext.getAccount().uid, appKey, orderId, sessionId));
            // The fetched URL replaces the field, so onUrl later reports it and a later run skips
            // this request.
            imageUrl = response.message;
        }
        ImageCache imageCache = iContext.session.getImageCache();
        // Width and height are both size, so the bitmap is asked for square; a size of 96 asks for
        // 96 by 96.
        return imageCache.loadBitmap(imageUrl, size, size, false, true);
    }

    @Override
    public AvatarLoadTask start() {
        super.start();
        return this;
    }

    @Override
    protected void onLoginResult(TaskResult result, ResultCallback2 callback) {
        // The callback argument is not used; the base class gets this wrapper instead, which drops
        // every result when listener is null.
        super.onLoginResult(result, new ResultCallback2<Bitmap>() {
            // Falls back to the image URL when no bitmap could be loaded
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (listener == null) {
                    return;
                }
                if (bitmap == null) {
                    listener.onUrl(imageUrl);
                } else {
                    listener.onBitmap(bitmap);
                }
            }

            @Override
            public void onError(ErrorCode ecode, String emessage) {
                if (listener != null) {
                    listener.onError(ecode, emessage);
                }
            }
        });
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return loadBitmap(iContext);
    }
}
