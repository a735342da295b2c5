/*
 * Watches the internal and external MediaStore image tables and reports new images that look like
 * screenshots. start records the start time and registers an observer for each table on the given
 * handler. Each change queries the newest image and passes its path and DATE_TAKEN to
 * handleNewImage. The listener hears of an image only if it was taken after start, within the last
 * 10 seconds, has a screenshot keyword in its path and is not a recent repeat. stop unregisters
 * both observers, resets the start time and clears the repeat list.
 */
package app.diagnostics;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测 系统截屏了图片
 *
 * but 没有截屏权限，就无法知道截图
 */

public class ScreenshotObserver {

    //关键词
    private static final String[] SCREENSHOT_KEYWORDS = {
            "截屏", "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * Used below JELLY_BEAN; the sized projection is used from then on.
     */
    private static final String[] PROJECTION_BASIC = {
            Images.Media.DATA,
            Images.Media.DATE_TAKEN
    };

    private static final String[] PROJECTION_SIZED = {
            Images.Media.DATA,
            Images.Media.DATE_TAKEN,
            Images.Media.WIDTH,
            Images.Media.HEIGHT
    };

    //应用程序 监听的开始时间
    private long startTime;
    /**
     * A null listener means screenshots are only logged, and their paths are not added to the
     * repeat list.
     */
    private ScreenshotListener listener;

    private Context context;
    private MediaObserver internalObserver;
    private MediaObserver externalObserver;


    /**
     * Instances come only from create; a null context throws at once.
     */
    private ScreenshotObserver(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }

        this.context = context;
    }

    /**
     * 处理新的媒体文件变动，判断是否是截屏
     */
    private void handleNewImage(String data, long dateTaken) {
        boolean isScreenshot = isScreenshot(data, dateTaken);

        if (isScreenshot) {
            LogUtil.d("ScreenShot: path = " + data + "; date = " + dateTaken);
            // The repeat check runs only for screenshots with a listener set, and it records the
            // path at that moment.
            if (listener != null && !isRecentDuplicate(data)) {
                listener.onScreenshot(data);//通知图片
            }
        } else {
            LogUtil.d("Media content changed, but not screenshot: path = " + data + "; date = " + dateTaken);
        }
    }

    public static ScreenshotObserver create(Context context) {
        return new ScreenshotObserver(context);
    }

    public void start(Handler handler) {
        recentPaths.clear();

        // Milliseconds, the same unit MediaStore uses for DATE_TAKEN, so isScreenshot can compare
        // them directly.
        startTime = System.currentTimeMillis();

        internalObserver = new MediaObserver(Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaObserver(Images.Media.EXTERNAL_CONTENT_URI, handler);

        // notifyForDescendants is false, so only changes reported against the table URI itself
        // reach the observer.
        context.getContentResolver().registerContentObserver(
                Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);

        context.getContentResolver().registerContentObserver(
                Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    public void stop() {
        if (internalObserver != null) {
            // A failed unregister is reported under its own code, and the field is cleared either
            // way, so a second stop skips it.
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0170");
            } finally {
                internalObserver = null;
            }
        }

        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0171");
            } finally {
                externalObserver = null;
            }
        }

        // With startTime at 0, the start-time check would accept any image date until start runs
        // again.
        startTime = 0;

        recentPaths.clear();
    }

    private void onMediaChanged(Uri uri) {
        Context mContext = context;
        if (mContext == null) {
            LogUtil.d("handleMediaContentChange:context is null");
            return;
        }
        // Without READ_EXTERNAL_STORAGE every media change is dropped before querying.
        if (!PermissionUtils.hasSelfPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            LogUtil.d("no permission:read screenshot uri");
            return;
        }
        Cursor cursor = null;
        try {
            // Rows are sorted newest first by DATE_ADDED, and only the first row is read.
            cursor = mContext.getContentResolver().query(
                    uri,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? PROJECTION_BASIC : PROJECTION_SIZED,

                    null,
                    null,
                    Images.Media.DATE_ADDED + " desc");
            // A null cursor or an empty result ends the check without reporting anything.
            if (cursor == null) {
                LogUtil.d("Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                LogUtil.d("Cursor no data.");
                return;
            }
            // Only the path and DATE_TAKEN are read from the newest row.
            int dataIndex = cursor.getColumnIndex(Images.ImageColumns.DATA);//文件路径
            int dateTakenIndex = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);//文件时间
            String path = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);//dateTaken = 添加时间
            handleNewImage(path, dateTaken);//判断是否截屏文件
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0172");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private boolean isScreenshot(String path, long dateTaken) {
        // dateTaken >= startTime 说明图片产生后，我们才开始监听的
        // dateTaken 要求离现在10秒以内
        long currTime = System.currentTimeMillis();
        // For example, with start at T, an image taken at T+5s and checked at T+12s is 7 s old and
        // passes. One checked at T+16s is 11 s old and fails.
        boolean verifyTime = dateTaken >= startTime && currTime - dateTaken <= 10 * 1000;
        if (verifyTime) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            // Lower-casing makes the keyword match case-insensitive, so a path containing
            // "Screenshots" matches "screenshot".
            String lowerPath = path.toLowerCase();
            for (String keyWord : SCREENSHOT_KEYWORDS) {
                if (lowerPath.contains(keyWord)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 处理同一个图片的重复路径
    private final List<String> recentPaths = new ArrayList<String>();

    private boolean isRecentDuplicate(String path) {
        if (recentPaths.contains(path)) {
            return true;
        }
        // 限制记录，防止 list 无限增大。
        if (recentPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                recentPaths.remove(0);
            }
        }

        recentPaths.add(path);

        return false;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }


    public interface ScreenshotListener {
        void onScreenshot(String path);
    }


    /**
     * onChange, and so the whole query, runs on the handler passed to start.
     */
    private class MediaObserver extends ContentObserver {
        private Uri uri;

        public MediaObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onMediaChanged(uri);
        }
    }
}
