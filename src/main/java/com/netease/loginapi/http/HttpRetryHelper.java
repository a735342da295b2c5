/*
 * Decides, after a failed HTTP request, whether to retry and on which host. canRetry sorts the
 * exception into a category and counts attempts per category in mRetryTimes. When a category's
 * count reaches its switch point, it rewrites the request URL to a secondary host, and it stops
 * once the count reaches the category's maximum. The outcome and reasons are kept in fields that
 * toString turns into a one-line report; clone gives a fresh instance with the same host settings
 * and cleared counters.
 */
package com.netease.loginapi.http;

import android.text.TextUtils;

import com.netease.loginapi.BaseHttpRequest;
import com.netease.loginapi.HostRouter;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.Commons;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public class HttpRetryHelper implements Cloneable, Reserved {
    public static final String SSL_ERROR = "SSL";
    public static final String SO_TIMEOUT = "TIMEOUT";
    public static final String IO_EXCEPTION = "IO_EXCEPTION";
    public static final String OTHER = "OTHER";
    public static final String UNKNOWNHOST = "UNKNOWNHOST";
    public static final String UNKNOWN_HOST_EXCEPTION = "UNKNOWN_HOST_EXCEPTION";
    /**
     * Shared by every instance; each constructor call rewrites the same four entries. Categories
     * missing from it, such as OTHER[...], end retrying at once.
     */
    public static final HashMap<String, RetryConfig> RETRY_CONFIGS = new HashMap<String, RetryConfig>();
    public HashMap<String, Integer> mRetryTimes = new HashMap<String, Integer>();
    public String mSecondaryHost;
    public String[] mReplaceableHosts;
    /**
     * Starts true and turns false when canRetry hits a limit; setResult can also overwrite it.
     */
    public boolean mRetryResult = true;
    public String mRawHost;
    public int mTotalRetryTimes;
    public String mSwitchReason;
    public String mLastRetryReason;
    private String mSwitchedHost;

    public HttpRetryHelper(String secondaryHost, String[] replaceableHosts) {
        // maxTimes is the sum of the two numbers, so SSL allows 6 retries with a host switch when
        // its count reaches 3, and each other category allows one retry that switches host on the
        // first call. UNKNOWN_HOST_EXCEPTION reuses the IO_EXCEPTION description, so their reasons
        // read alike.
        RETRY_CONFIGS.put(SSL_ERROR, new RetryConfig(3, 3, SSL_ERROR));
        RETRY_CONFIGS.put(SO_TIMEOUT, new RetryConfig(0, 1, SO_TIMEOUT));
        RETRY_CONFIGS.put(UNKNOWN_HOST_EXCEPTION, new RetryConfig(0, 1, IO_EXCEPTION));
        RETRY_CONFIGS.put(IO_EXCEPTION, new RetryConfig(0, 1, IO_EXCEPTION));
        mSecondaryHost = secondaryHost;
        mReplaceableHosts = replaceableHosts;
    }

    /**
     * 检查异常给出是否需要重试并获得重试相关信息
     *
     * @param request   请求对象
     * @param exception 产生的异常
     * @return 是否需要重试, true :需要执行重试逻辑  false:重试次数已到达上限不须重试
     */
    public boolean canRetry(BaseHttpRequest request, Exception exception) {
        if (request == null) return false;
        String error = null;
        RetryConfig retryConfig = null;
        String secondaryHost = mSecondaryHost;
        try {
            // The first request's host is kept for the whole sequence, so later calls made with an
            // already switched URL still route and report by the original host.
            if (isEmpty(mRawHost)) {
                mRawHost = request.url != null ? request.url.getHost() : UNKNOWNHOST;
            }
            if (exception instanceof SSLProtocolException || exception instanceof SSLHandshakeException) {
                error = SSL_ERROR;
            } else if (exception instanceof SocketTimeoutException) {
                error = SO_TIMEOUT;
            } else if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
                error = UNKNOWN_HOST_EXCEPTION;
                // For unreachable hosts the target comes from HostRouter instead of
                // mSecondaryHost. It is the looked-up host if that matches the BGP domain,
                // otherwise HostRouter.DEFAULT_HOST with a fixed Host header. When a BGP host was
                // found and the raw host is itself a BGP host, the raw host is sent as the Host
                // header.
                HostRouter.HostLookupResult lookupResult = HostRouter.lookup(mRawHost);
                secondaryHost = lookupResult.matches(HostRouter.BGP_DOMAIN) ? lookupResult.host : "";
                if (isEmpty(secondaryHost)) {
                    secondaryHost = HostRouter.DEFAULT_HOST;
                    request.addHeader("host", "sdk.auth.example");
                } else if (HostRouter.isBgpHost(mRawHost)) {
                    request.addHeader("host", mRawHost);
                }
            } else if (exception instanceof IOException) {
                error = IO_EXCEPTION;
            } else {
                error = OTHER + "[" + exception.getClass().getSimpleName() + "]";
            }
            retryConfig = RETRY_CONFIGS.get(error);
            // onRetryToLimit throws, so an unconfigured category jumps to the catch below and
            // canRetry returns false.
            if (retryConfig == null) {
                onRetryToLimit();
            }
            int retryTimes = getRetryTimes(error);
            // Trace for SSL (3, 3): calls seeing counts 0, 1 and 2 retry on the same host, count 3
            // rewrites the URL to the secondary host, counts 3 to 5 retry, and count 6 hits the
            // limit. For TIMEOUT (0, 1) the first call switches and the second stops. A failed
            // switch ends retrying at once.
            if (retryConfig.invokeSwitchTimes >= 0 && retryTimes == retryConfig.invokeSwitchTimes) {
                if (replaceHost(request, secondaryHost)) {
                    mSwitchReason = retryConfig.getDescription(exception);
                    mSwitchedHost = secondaryHost;
                } else {
                    onRetryToLimit();
                }
            }
            if (retryTimes >= retryConfig.maxTimes) {
                print("重试次数已到达上限:url[%s], error[%s], 重试次数[%s]", request.url.getHost(), error, retryTimes);
                onRetryToLimit();
            }
            // The count is stored only after both checks pass, so a refused attempt does not raise
            // it.
            mRetryTimes.put(error, ++retryTimes);
            print("执行重试:url[%s], error[%s], 重试次数[%s]", request.url.getHost(), error, retryTimes);
            mTotalRetryTimes++;
            mLastRetryReason = retryConfig.getDescription(exception);
            return true;
        } catch (RetryToLimitException e) {
            mRetryResult = false;
            mLastRetryReason = retryConfig != null ? retryConfig.getDescription(exception) : error;
        } catch (Throwable t) {
            mLastRetryReason = retryConfig != null ? retryConfig.getDescription(exception) : error;
            throw t;
        }
        return false;
    }

    public boolean getRetryResult() {
        return mRetryResult;
    }

    /**
     * Seeds a missing category with 0, so the first failure of each kind starts counting from
     * zero.
     */
    private int getRetryTimes(String error) {
        Integer times = mRetryTimes.get(error);
        if (times == null) {
            times = 0;
            mRetryTimes.put(error, times);
        }
        return times;
    }

    /**
     * Keeps protocol, port and the path with its query, swapping only the host. An empty host or a
     * MalformedURLException leaves the URL unchanged and returns false.
     */
    private boolean replaceHost(BaseHttpRequest httpRequest, String newHost) {
        boolean switched = false;
        URL originUrl = httpRequest.url;
        originUrl.getHost();
        if (!isEmpty(newHost)) {
            try {
                httpRequest.url = new URL(originUrl.getProtocol(), newHost, originUrl.getPort(), originUrl.getFile());
                switched = true;
            } catch (MalformedURLException e) {
                switched = false;
            }
        }
        return switched;
    }

    @Override
    public String toString() {
        String result = "";
        // Returns an empty string until canRetry has recorded a reason.
        if (mLastRetryReason != null && mTotalRetryTimes >= 0) {
            StringBuilder describing = new StringBuilder();
            String hostIp = null;
            String bpIp = null;
            // Exceptions from the address lookups are swallowed so the report is still built,
            // showing null for any address that was not obtained.
            try {
                if (!isEmpty(mRawHost) && !UNKNOWNHOST.equals(mRawHost)) {
                    hostIp = Commons.getHostIP(mRawHost, 200L);
                }
                if (!isEmpty(mSwitchReason)) {
                    bpIp = Commons.getHostIP(mSwitchedHost, 200L);
                }
            } catch (Exception ignore) {
            }
            describing.append("host:").append(mRawHost).append("(").append(hostIp).append(")");
            if (!isEmpty(mSwitchReason)) {
                describing.append(" bgphost:").append(mSwitchedHost).append("(").append(bpIp).append(")");
            }
            describing.append(" sdkversion:").append(NEConfig.SDK_VERSION)
                    .append(" result:").append(this.mRetryResult ? "SUCCESS" : "FAIL")
                    .append(" retrycount:").append(this.mTotalRetryTimes)
                    .append(" switchreason:").append(this.mSwitchReason == null ? "NO SWITCH" : this.mSwitchReason)
                    .append(" retryreason:").append(this.mLastRetryReason == null ? "NO RETRY" : this.mLastRetryReason);
            result = describing.toString();
        }
        return result;
    }

    private void onRetryToLimit() throws RetryToLimitException {
        throw new RetryToLimitException();
    }

    public static <T> boolean inArray(T item, T[] items) {
        return Commons.inArray(item, items);
    }

    public static boolean isEmpty(String host) {
        return TextUtils.isEmpty(host);
    }

    public static void print(String message, Object... args) {
        System.out.println(String.format(message, args));
    }

    public void setResult(boolean result) {
        this.mRetryResult = result;
    }

    @Override
    public HttpRetryHelper clone() {
        // Builds a new helper rather than copying fields, so counters, reasons and result start
        // over.
        return new HttpRetryHelper(mSecondaryHost, mReplaceableHosts);
    }

    public static class RetryConfig implements Reserved {
        public int invokeSwitchTimes;
        public int bgpRetryTimes;
        public int maxTimes;
        public String description;

        public RetryConfig(int invokeSwitchTimes, int bgpRetryTimes, String description) {
            this.invokeSwitchTimes = invokeSwitchTimes;
            this.bgpRetryTimes = bgpRetryTimes;
            // The switch happens at count invokeSwitchTimes and bgpRetryTimes more retries follow,
            // so 3 and 3 give a limit of 6.
            this.maxTimes = invokeSwitchTimes + bgpRetryTimes;
            this.description = description == null ? "" : description;
        }

        public String getDescription(Exception exception) {
            // With an exception the description gains its class name, for example
            // SSL[SSLHandshakeException].
            return exception == null ? description : String.format("%s[%s]", description, exception.getClass().getSimpleName());
        }
    }

    /**
     * Thrown by onRetryToLimit and caught in canRetry to end retrying; as an inner class it needs
     * an enclosing helper instance.
     */
    public class RetryToLimitException extends Exception implements Reserved {
        public RetryToLimitException() {
        }
    }
}
