/*
 * Races connection times over IP addresses and writes the ranked results back into the domain
 * cache. sort() picks the address families to test from the current IP stack type. It then builds
 * one IpDetectModel per IP, each with an optional time handicap, and hands the batch to an
 * RttScoreTask on a fixed pool of ten threads. Each success updates the cached domain's available
 * IPs. Finishing clears the domain's pending flag, stores it and notifies result listeners.
 * detectIps() runs the same race for caller-supplied IPs without touching the cache. Task
 * submission and pool replacement both happen under one lock.
 */
package com.netease.httpdns.score.socketScore;

import android.text.TextUtils;

import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 竟速管理：SDK 内部竟速和业务方主动竟速，都在共享的线程池中执行
 */
public class RttScoreManager {
    private static final String TAG = RttScoreManager.class.getSimpleName();

    /**
     * Caps concurrent probes at ten across every race, SDK-internal and caller-driven alike.
     * Further IPs wait in the pool's queue.
     */
    private static final int MAX_SOCKET_NUM = 10;
    /**
     * Replaced by finishCurrentScore, so each RttScoreTask keeps the pool reference it was given
     * when it was constructed.
     */
    private ExecutorService socketThreadPool = Executors.newFixedThreadPool(MAX_SOCKET_NUM);

    private static final int DELAY_ZERO = 0;  // 无需延时

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RttScoreManager instance;

    /**
     * A single slot shared by all SDK-internal races. It is called on each race's finish, whatever
     * the domain.
     */
    private DetectIpsListener detectIpsListener;

    public static RttScoreManager getInstance() {
        if (instance == null) {
            synchronized (RttScoreManager.class) {
                if (instance == null) {
                    instance = new RttScoreManager();
                }
            }
        }
        return instance;
    }


    private RttScoreManager() {
    }


    // 线程锁
    private static final byte[] lock = new byte[1];


    /**
     * 竟速操作（内部自动获取当前网络环境，通过 ipv4/ipv6/ipv4&ipv6 决定要测速哪些 ip）<br/>
     */
    public void sort(DomainInfo domainInfo) {
        if (domainInfo == null) {
            return;
        }
        String domain = domainInfo.getHost();
        List<String> ips = domainInfo.getIps();
        List<String> ipv6s = domainInfo.getIpv6s();
        // Null lists count as zero, and addIpToDetectList skips them.
        int ipv4Count = (ips == null ? 0 : ips.size());  // ipv4 的总数
        int ipv6Count = (ipv6s == null ? 0 : ipv6s.size());  // ipv6 的总数
        List<IpDetectModel> rttModelTasks = new ArrayList<>();

        if (S.LOG.showLog()) {
            S.LOG.i("[" + TAG + "]SDK 内部跑马开始, domain  " + domain + "; ipv4s: " + ips + "; ipv6s: " + ipv6s);
        }

        switch (ServerCacheManager.getInstance().getCurrentIpStackType()) {

            case NETWORK_IPV4: {

                // The score count equals the number of IPs actually queued for this stack type.
                domainInfo.setScoreCount(ipv4Count);
                addIpToDetectList(rttModelTasks, domain, ips, DELAY_ZERO);
                break;
            }

            case NETWORK_IPV6: {

                domainInfo.setScoreCount(ipv6Count);
                addIpToDetectList(rttModelTasks, domain, ipv6s, DELAY_ZERO);
                break;
            }

            // Both families race, IPv6 queued first. The IPv4 delay is not a wait: RttScoreTask
            // adds it to the measured time. Example: with a delay of 50, an IPv4 reply of 20 ms
            // scores 70 and an IPv6 reply of 60 ms scores 60, so IPv6 ranks first.
            case NETWORK_IPV4_AND_IPV6: {
                String scorePrefer = domainInfo.getScorePrefer();
                int ipv4ScoreDelay = domainInfo.getIpv4ScoreDelay();

                domainInfo.setScoreCount(ipv4Count + ipv6Count);
                addIpToDetectList(rttModelTasks, domain, ipv6s, DELAY_ZERO);
                // 优先 ipv6 且有 ipv6 时，ipv4 延时参与竟速
                if (TextUtils.equals(scorePrefer, "ipv6") && ipv6Count > 0) {
                    addIpToDetectList(rttModelTasks, domain, ips, ipv4ScoreDelay);
                } else {
                    addIpToDetectList(rttModelTasks, domain, ips, DELAY_ZERO);
                }
                break;
            }

            // Any other stack type leaves the task list empty, so executeRttScoreTask returns at
            // once and no finish callback runs.
            default:
                break;
        }

        // 竟速
        executeRttScoreTask(domain, rttModelTasks);
    }


    // 将 ip 转换成 task
    private void addIpToDetectList(List<IpDetectModel> detectModels, String domain, List<String> ips, int delay) {
        if (detectModels == null || ips == null) {
            return;
        }
        for (String ip : ips) {
            detectModels.add(new IpDetectModel(domain, ip, delay));
        }
    }


    // 竟速
    private void executeRttScoreTask(final String domain, final List<IpDetectModel> rttModelTasks) {
        // An empty list returns silently: no listener is called and the cached entry's pending
        // flag is left as it was.
        if (CollectionUtil.isEmpty(rttModelTasks)) {
            if (S.LOG.showLog()) {
                S.LOG.i("[" + TAG + "]待探测 ip 数组为空");
            }
            return;
        }

        // Constructing and executing the task under the lock means submission happens either
        // before finishCurrentScore shuts the old pool or after it has installed the new one,
        // never on a pool already shut down.
        synchronized (lock) {
            new RttScoreTask(rttModelTasks, socketThreadPool, new RttScoreTask.RttScoreListener() {
                @Override
                public void onRttScoreFail(IpDetectModel model) {
                }


                // Runs once per successful IP. Each time it rereads the cache entry by the model's
                // domain and overwrites its available IPs with every success so far, in RTT order.
                @Override
                public void onRttScoreSuccess(IpDetectModel model, List<IpDetectModel> rttModels) {
                    String host = model.getDomain();
                    DomainInfo domainInfo = DomainCacheManager.getDomainCache(host);
                    if (domainInfo != null) {
                        // 所有测速成功的结果
                        domainInfo.setAvailableIps(getIPs(rttModels));
                        DomainCacheManager.addDomainCache(host, domainInfo);
                    }
                }


                @Override
                public void onRttScoreFinish(List<IpDetectModel> rttModels) {
                    if (S.LOG.showLog()) {
                        S.LOG.i("[" + TAG + "]SDK 内部跑马结束, domain  " + domain + "; result : " + rttModels);
                    }
                    // The entry is read from the cache again rather than taken from sort's
                    // argument, so the update applies to whatever is cached now.
                    DomainInfo domainInfo = DomainCacheManager.getDomainCache(domain);
                    if (domainInfo != null) {
                        domainInfo.setPending(false);  // 解除 pending 状态

                        DomainCacheManager.addDomainCache(domain, domainInfo);
                        // 回调结果
                        ResultNotifyService.getInstance().notifyDomainResult(domainInfo);
                    }
                    // The listener field is read when the race finishes, so a set or remove made
                    // during the race takes effect.
                    if (detectIpsListener != null) {
                        detectIpsListener.onDetectIpsFinish(domain, rttModels);
                    }
                }
            }).execute();
        }
    }


    /**
     * 结束当前域名的竟速，并重建线程池
     */
    public void finishCurrentScore(String host) {
        // shutdown() lets already queued probes run to completion, and their results still reach
        // their listeners. Only races started afterwards use the new pool.
        synchronized (lock) {
            DomainCacheManager.finishCurrentDomainScore(host);

            // 不中断已提交的测速任务
            if (socketThreadPool != null) {
                socketThreadPool.shutdown();
                // 重建线程池
                socketThreadPool = Executors.newFixedThreadPool(MAX_SOCKET_NUM);
            }
        }
    }


    // 取出所有 ip
    private List<String> getIPs(List<IpDetectModel> rttModelTasks) {
        // Returns null for an empty list rather than an empty one. This is stored directly as the
        // available IPs.
        if (rttModelTasks == null || rttModelTasks.isEmpty()) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < rttModelTasks.size(); i++) {
            IpDetectModel ipDetectModel = rttModelTasks.get(i);
            if (ipDetectModel != null) {
                ips.add(ipDetectModel.getIp());
            }
        }
        return ips;
    }


    // 业务方主动竟速
    public void detectIps(final List<String> ips, final DetectIpsListener listener) {
        // Empty input is answered at once, on the calling thread, with an empty result list and an
        // empty domain.
        if (CollectionUtil.isEmpty(ips)) {
            if (listener != null) {
                listener.onDetectIpsFinish("", new ArrayList<IpDetectModel>());
            }
            return;
        }
        if (S.LOG.showLog()) {
            S.LOG.i("[" + TAG + "]业务方主动跑马开始, ips: " + ips);
        }
        List<IpDetectModel> rttModelTasks = new ArrayList<>();
        for (String ip : ips) {
            // These models carry only an IP and no domain, so the finish callback reports an empty
            // domain string and nothing is written to the cache.
            IpDetectModel ipDetectModel = new IpDetectModel();
            ipDetectModel.setIp(ip);
            rttModelTasks.add(ipDetectModel);
        }
        synchronized (lock) {
            new RttScoreTask(rttModelTasks, socketThreadPool, new RttScoreTask.RttScoreListener() {
                @Override
                public void onRttScoreFinish(List<IpDetectModel> rttModels) {
                    if (S.LOG.showLog()) {
                        S.LOG.i("[" + TAG + "]业务方主动跑马结束, result: " + rttModels);
                    }
                    if (listener != null) {
                        listener.onDetectIpsFinish("", rttModels);
                    }
                }


                @Override
                public void onRttScoreFail(IpDetectModel model) {
                }


                @Override
                public void onRttScoreSuccess(IpDetectModel model, List<IpDetectModel> rttModels) {
                }
            }).execute();
        }
    }


    public void removeDetectIpsListener() {
        detectIpsListener = null;
    }

    public void setDetectIpsListener(DetectIpsListener detectIpsListener) {
        this.detectIpsListener = detectIpsListener;
    }
}
