/*
 * Drives the HTTPDNS startup flow: it probes which IP stacks work, fetches the server list over
 * the chosen stack and stores it, then later picks IPv4 or IPv6 for each domain lookup.
 * initServerRequest and serverRequest both go through ResultNotifyService.tryServerRequest, whose
 * first callback runs handlerServerListRequest. That starts a new session ID and calls
 * handleServerRequest, which runs two socket speed tests in parallel, reports the stack type to
 * the listener and calls the private serverRequest. The connect flags and session ID are singleton
 * state reset at the start of each run.
 */
package com.netease.httpdns.request;

import android.text.TextUtils;

import com.netease.android.extension.func.NFunc0;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.cache.IpStackTypeListener;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.configuration.ThreadPool;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.module.NAHttpEntity;
import com.netease.httpdns.provider.dal.manager.DNSServerManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.score.speedtest.impl.Socket80SpeedTest;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class HttpDnsRequestManager {

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpDnsRequestManager instance;

    private static final String TAG = "[" + HttpDnsRequestManager.class.getSimpleName() + "]";
    private final static int ERROR = -1;
    private static final int DELAY_ZERO = 0;
    private static final int DELAY_CHANGE_NETWORK = 500;

    /**
     * 业务协议栈类型监听
     */
    private IpStackTypeListener ipStackTypeListener;

    /**
     * Written by the speed-test tasks and read after the latch wait; resetStatus clears both at
     * the start of each run.
     */
    private boolean isIpv4Connect = false;
    private boolean isIpv6Connect = false;
    /**
     * Stays false from each resetStatus until serverRequestSuccess is called.
     */
    private boolean isServerRequestSuccess = false;

    /**
     * Identifies the latest server-list run; an older run whose ID no longer matches drops its
     * response.
     */
    private String mSessionID = "";

    private HttpDnsRequestManager() {
    }

    public static HttpDnsRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsRequestManager.class) {
                if (instance == null) {
                    instance = new HttpDnsRequestManager();
                }
            }
        }
        return instance;
    }

    public void initServerRequest() {
        DnsOptions dnsOptions = HttpDnsService.getInstance().getOptions();
        // The timeout falls back to 12000 when no options are set. The first callback empties the
        // stored server table before fetching, and the second only reloads the memory cache from
        // the database; tryServerRequest decides which one runs.
        int httpTimeOut = dnsOptions == null ? 12000 : dnsOptions.getHttpTimeOut();
        ResultNotifyService.getInstance().tryServerRequest(httpTimeOut, new NFunc0() {
            @Override
            public void call() {
                // 先清空数据库
                DNSServerManager.getInstance().clearTable();
                // 做测速&服务器列表请求
                handlerServerListRequest();
            }
        }, new NFunc0() {
            @Override
            public void call() {
                // 从数据库刷新内存缓存
                ServerCacheManager.getInstance().updateServerCacheFromDataBase();
            }
        });
    }

    public void serverRequest(long netChangeTime) {
        // Runs after a delay of netChangeTime. Unlike initServerRequest, it keeps the stored
        // table, and its fallback callback does nothing.
        ThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                DnsOptions dnsOptions = HttpDnsService.getInstance().getOptions();
                int httpTimeOut = dnsOptions == null ? 12000 : dnsOptions.getHttpTimeOut();
                ResultNotifyService.getInstance().tryServerRequest(httpTimeOut, new NFunc0() {
                    @Override
                    public void call() {
                        // 做测速&服务器列表请求
                        handlerServerListRequest();
                    }
                }, new NFunc0() {
                    @Override
                    public void call() {
                        // do nothing
                    }
                });
            }
        }, netChangeTime);
    }

    private void handlerServerListRequest() {
        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "handlerServerListRequest");
        }
        // A fresh ID for each run makes any earlier run that is still going discard its result in
        // serverRequest.
        mSessionID = UUID.randomUUID().toString();
        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "server请求");
        }
        RequestStatusListener requestStatusListener = HttpDnsService.getInstance().getRequestStatusListener();
        getInstance().handleServerRequest(requestStatusListener, mSessionID);
    }

    public void handleServerRequest(final RequestStatusListener requestStatusListener, final String sessionId) {
        resetStatus();

        DnsOptions options = HttpDnsService.getInstance().getOptions();
        // Without IPv6 enabled, no speed test runs: IPv4 is taken as working and the fetch goes
        // over IPv4 straight away.
        boolean isSupportIpv6 = options != null && options.isOpenIpv6Request();
        if (!isSupportIpv6) {
            isIpv4Connect = true;
            serverRequest(requestStatusListener, sessionId, IpStackType.NETWORK_IPV4);
            return;
        }

        // 1.测速
        final String surveyUrlForIpv4 = ServerCacheManager.getInstance().getSurveyUrl(false);
        final String surveyUrlForIpv6 = ServerCacheManager.getInstance().getSurveyUrl(true);

        // Counts down once per speed test, so the await below returns only after both tasks
        // finish; the countDown and await pair also makes their flag writes visible to this
        // thread.
        final CountDownLatch countDownLatch = new CountDownLatch(2);

        final Socket80SpeedTest speedTest = new Socket80SpeedTest();

        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int socketSpeedTime = speedTest.speedTest(surveyUrlForIpv4);
                // A stack counts as working only if the test returns a time that is not ERROR and
                // not above the test's timeout; e.g. a time of 300 with a timeout of 1000 sets the
                // flag.
                if (socketSpeedTime != ERROR && socketSpeedTime <= speedTest.getTimeout()) {
                    isIpv4Connect = true;
                }
                countDownLatch.countDown();
            }
        });

        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int socketSpeedTime = speedTest.speedTest(surveyUrlForIpv6);
                if (socketSpeedTime != ERROR && socketSpeedTime <= speedTest.getTimeout()) {
                    isIpv6Connect = true;
                }
                countDownLatch.countDown();
            }
        });


        // 2.同步等待测速完成
        try {
            // Blocks the calling thread until both tests finish; if interrupted, the flags are
            // read in whatever state the tests have left them.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 3.测速完成
        if (isIpv6Connect && isIpv4Connect) {
            if (ipStackTypeListener != null) {
                ipStackTypeListener.onIpStackTypeChange(IpStackType.NETWORK_IPV4_AND_IPV6);
            }
            serverRequest(requestStatusListener, sessionId, IpStackType.NETWORK_IPV4_AND_IPV6);
            return;
        }

        if (isIpv6Connect) {
            if (ipStackTypeListener != null) {
                ipStackTypeListener.onIpStackTypeChange(IpStackType.NETWORK_IPV6);
            }
            serverRequest(requestStatusListener, sessionId, IpStackType.NETWORK_IPV6);
            return;
        }

        if (isIpv4Connect) {
            if (ipStackTypeListener != null) {
                ipStackTypeListener.onIpStackTypeChange(IpStackType.NETWORK_IPV4);
            }
            serverRequest(requestStatusListener, sessionId, IpStackType.NETWORK_IPV4);
            return;
        }
    }

    private void resetStatus() {
        isIpv4Connect = false;
        isIpv6Connect = false;
        isServerRequestSuccess = false;
        // The server cache status is reset along with the flags, before any speed test starts.
        ServerCacheManager.getInstance().resetAllStatusCache();
    }

    // 4.server请求
    private void serverRequest(final RequestStatusListener requestStatusListener, final String sessionId,
                               final IpStackType ipStackType) {
        NAHttpEntity naHttpEntity = null;
        // IPv4 fetches over IPv4; IPv6 and the dual-stack case both fetch over IPv6.
        switch (ipStackType) {
            case NETWORK_IPV4:
                naHttpEntity = HttpDnsRequestUtil.executeServerRequest(false, requestStatusListener);
                break;
            case NETWORK_IPV6:
            case NETWORK_IPV4_AND_IPV6:
                naHttpEntity = HttpDnsRequestUtil.executeServerRequest(true, requestStatusListener);
            default:
                break;
        }

        // A failed fetch returns null and stores nothing.
        if (naHttpEntity == null) {
            return;
        }

        // mSessionID 已变化，代表上次请求已失效
        if (!TextUtils.equals(sessionId, mSessionID)) {
            return;
        }

        if (S.LOG.showLog()) {
            S.LOG.i("server response: " + naHttpEntity.getResponse());
        }

        // Ties the raw response to the current network type and the chosen stack, saves it to the
        // database, then passes it to ResultNotifyService.
        DNSServer dnsServer = new DNSServer(NetworkUtil.getNetworkType(), naHttpEntity.getResponse(), ipStackType);
        DNSServerManager.getInstance().createOrUpdate(dnsServer);
        ResultNotifyService.getInstance().notifyServerResult(dnsServer);
    }

    /**
     * Marks the fetch as done, then initialises the freeze timestamps and refreshes the preset
     * pre-resolved domains.
     */
    public void serverRequestSuccess() {
        isServerRequestSuccess = true;
        // server列表获取成功以后，初始化冻结时间戳
        FreezeManager.getInstance().initFreeze();
        // 刷新指定预解析域名
        HttpDnsService.getInstance().refreshPreDomain();
    }

    public NAHttpEntity getDomainResult(DomainRequestTask domainRequestTask) {
        if (domainRequestTask == null) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getDomainResult, domainRequestTask is null !");
            }
            return null;
        }

        // The stack type comes from the server cache's current state, not from this class's
        // connect flags.
        IpStackType ipStackType = ServerCacheManager.getInstance().getCurrentIpStackType();

        boolean isIpv6Request = false;
        switch (ipStackType) {
            case NETWORK_IPV4:
                isIpv6Request = false;
                break;
            case NETWORK_IPV6:
                // 该ip不支持ipv4
                if (ServerCacheManager.getInstance().isIpv6Prefer()) {
                    isIpv6Request = true;
                } else {
                    return null;
                }
                break;
            case NETWORK_IPV4_AND_IPV6:
                // 当前ip支持ipv4
                if (ServerCacheManager.getInstance().isIpv6Prefer()) {
                    isIpv6Request = !FreezeManager.getInstance().isDowngrade();
                }
                break;
            default:
                break;
        }

        // The choice is stored on the task before HttpDnsRequestUtil runs it.
        domainRequestTask.setIpv6Request(isIpv6Request);
        return HttpDnsRequestUtil.executeDomainRequest(domainRequestTask);
    }

    public boolean isServerRequestSuccess() {
        return isServerRequestSuccess;
    }

    /**
     * Only one listener is held, so setting a new one replaces the old one.
     */
    public void setIpStackTypeListener(IpStackTypeListener ipStackTypeListener) {
        this.ipStackTypeListener = ipStackTypeListener;
    }

    public void removeIpStackTypeListener() {
        this.ipStackTypeListener = null;
    }
}
