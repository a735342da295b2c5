/*
 * Connects URI-keyed cookie header maps to the Android WebView CookieManager, so cookies from HTTP
 * responses are stored where web views can read them. getCookies returns the stored cookie string
 * for a URI as one "Cookie" header, and setCookies stores every Set-Cookie or Set-Cookie2 value,
 * then asks the scheduler to sync. Below API 21, CookieSyncManager must exist before the
 * CookieManager is first used, and syncing is deferred through a main-thread Handler. On newer
 * platforms, flush is called at once.
 */
package com.netease.epay.sdk.base.netcookie;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
@SuppressLint("ObsoleteSdkInt")
public class WebCookieManager {
    /**
     * Evaluated once at class load and used to choose between the CookieSyncManager path and the
     * flush path.
     */
    private static final boolean useLegacyCookies = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    private Context context;
    private CookieManager cookieManager;
    private final CookieSyncScheduler syncScheduler = new CookieSyncScheduler();

    protected WebCookieManager(Context context) {
        this.context = context;
    }

    /**
     * Fetched lazily and cached, so the legacy setup and the expired-cookie purge run only on the
     * first call.
     */
    private CookieManager getCookieManager() {
        if (cookieManager == null) {
            // legacy platforms need CookieSyncManager created before CookieManager is used
            syncLegacyCookies(context);
            this.cookieManager = CookieManager.getInstance();
            if (useLegacyCookies) {
                this.cookieManager.removeExpiredCookie();
            }
        }
        return cookieManager;
    }

    private static void syncLegacyCookies(Context context) {
        if (useLegacyCookies && context != null) {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    public Map<String, List<String>> getCookies(URI uri) {
        // getCookie gives all matching cookies as one "a=1; b=2" string.
        String cookies = getCookieManager().getCookie(uri.toString());
        if (TextUtils.isEmpty(cookies)) {
            // A null or empty string yields no header at all, rather than an empty "Cookie" entry.
            return Collections.emptyMap();
        } else {
            return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
        }
    }

    public void setCookies(URI uri, Map<String, List<String>> cookies) {
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
            String key = entry.getKey();
            // Null keys are skipped; the case-insensitive match accepts both "set-cookie" and
            // "SET-COOKIE2".
            if ((key != null) && isCookieHeader(key))
                storeCookieValues(url, entry.getValue());
        }
    }

    private void storeCookieValues(String url, List<String> cookieValues) {
        if (useLegacyCookies) {
            for (final String cookie : cookieValues) {
                getCookieManager().setCookie(url, cookie);
            }
            syncScheduler.requestSync();
        } else {
            for (final String cookie : cookieValues) {
                // On API 21+, uses the three-argument setCookie with no completion callback.
                storeCookie(url, cookie);
            }
            syncScheduler.requestSync();
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(21)
    private void storeCookie(String url, String cookie) {
        getCookieManager().setCookie(url, cookie, null);
    }

    private static boolean isCookieHeader(String header) {
        return header.equalsIgnoreCase("Set-cookie") || header.equalsIgnoreCase("Set-cookie2");
    }

    // Simple class that use's the main thread's Handler to provide a scheduling executor
    public class CookieSyncScheduler {
        /**
         * Only messages with what == 1 are consumed; returning false for others lets the Handler
         * process them normally.
         */
        private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    syncNow();
                    return true;
                } else {
                    return false;
                }
            }
        });

        private void syncNow() {
            // remove any pending messages if we triggering forcefully
            handler.removeMessages(1);
            try {
                // getInstance needs createInstance to have run first, which getCookieManager does
                // on legacy platforms.
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0135"); // 保证cookie不影响业务成功失败
            }
        }

        public void requestSync() {
            if (useLegacyCookies) {
                handler.sendEmptyMessageDelayed(1, 20000); // send after defined ms
            } else {
                getCookieManager().flush();
            }
        }
    }
}
