/*
 * Resolves a list of hosts to one address each without blocking the caller, then hands a
 * host-to-address map to the callback on the main thread. getHostAddressListAsync seeds the map
 * with every host mapped to itself and caches IP literals. A pool thread then starts
 * getHostAddressList and waits on a latch for at most DnsManager.mGetTimeOut milliseconds.
 * getHostAddressList fills the map in stages: the shared DnsCache, then a system lookup through
 * InetAddress, then a remote request through HmcpRequest. It stops once no hostname is left mapped
 * to itself. Whatever the map holds when the wait ends is posted, so unresolved hosts come back
 * mapped to themselves.
 */
package com.privilin.hmcp.dns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsRequestIpResult;
import com.privilin.hmcp.dns.interfaces.DnsAsyncCallBack;
import com.privilin.hmcp.dns.interfaces.DnsResultListener;
import com.privilin.hmcp.dns.interfaces.OnDnsRequestServiceIpListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DnsAsyncParser extends DnsParser {
    private static final String TAG = "DnsAsyncParser";
    /**
     * Bound to the main looper, so callbacks posted through it run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A SynchronousQueue holds no tasks, so each submit goes to an idle thread or starts a new
     * one. The maximum pool size is unbounded. Threads above the three core threads exit after 30
     * idle seconds. Each request uses two pool threads: one waits and one resolves.
     */
    private final ThreadPoolExecutor mExecutorService = new ThreadPoolExecutor(
        3, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());


    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public DnsAsyncParser() {

        // On rejection, DiscardOldestPolicy drops the head of the queue and retries the submit
        // instead of throwing.
        mExecutorService.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());

    }

    /**
     * For a null or empty list it logs, records an error event and returns without calling the
     * callback. In every other case the callback gets the map on the main thread, even after a
     * timeout or an exception.
     */
    public void getHostAddressListAsync(final Context context, final String tagName, final List<String> hostLst, final DnsAsyncCallBack callBack) {
        if (hostLst == null || hostLst.size() == 0) {
            LogUtils.ifmt(TAG, "[%s] Parameter not valid", tagName);

            CountlyUtil.recordErrorEvent("getHostAddressListAsync parameter not valid");

            return;
        }

        String data = String.format("[%s] getHostAddressListAsync enter with hostList:%s", tagName, hostLst);

        LogUtils.ifmt(TAG, data);

        CountlyUtil.recordEvent("12502", data);

        // A ConcurrentHashMap is used because the resolver thread writes it while the waiting
        // thread may read it on timeout. A value still equal to its key means that host is not
        // resolved yet.
        final ConcurrentHashMap<String, String> hashResult = new ConcurrentHashMap<>();
        for (String host : hostLst) {
             hashResult.put(host,host);

            // An IP literal is cached as its own address, so the cache lookups in
            // getHostAddressList find it like any resolved host.
            if (Utils.isValidIPV4Address(host)) {
                DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV4, host, Arrays.asList(host));
            } else {
                if (Utils.isIPv6Address(host)) {
                    DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, host, Arrays.asList(host));
                }
            }
        }

        try {
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {

                    String data = String.format("[%s] getHostAddressListAsync start with hostList:%s", tagName, hostLst);

                    CountlyUtil.recordEvent("12506", data);

                    boolean success = false;

                    // Counted down once when getHostAddressList reports through its listener,
                    // whichever stage it finishes in.
                    final CountDownLatch internalCountDown = new CountDownLatch(1);

                    long timeOut = DnsManager.mGetTimeOut;
                    long startTime = System.currentTimeMillis();
                    try {

                        // The resolver runs on the same pool while this thread blocks. After a
                        // timeout the resolver keeps running, and any later writes go into the
                        // same map object that was posted.
                        mExecutorService.submit(() -> getHostAddressListTask(context, tagName, hashResult, internalCountDown));

                        // 发起超时
                        success = internalCountDown.await(timeOut, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        LogUtils.ifmt(TAG, "[%s] call getHostAddressList got exception:%s", tagName, e.toString());

                        uploadException(tagName + " getHostAddressListAsync:", e);
                    } finally {
                        // The finally block runs after success, timeout and exception alike, so
                        // the callback is posted in each of these cases. success stays false on
                        // exception, so that case is logged as a timeout.
                        long usedTime = System.currentTimeMillis() - startTime;

                        String resultLog;
                        if (!success) {
                            resultLog = String.format("[%s] getHostAddressListAsync timeOut,then call result:%s,usedTime: %d", tagName, hashResult, usedTime);
                        } else {
                            resultLog = String.format("[%s] getHostAddressListAsync success with result:%s,usedTime: %d", tagName, hashResult, usedTime);
                        }
                        LogUtils.ifmt(TAG, resultLog);

                        if (mHandler != null) {

                            // The result log is URL-encoded before it is recorded.
                            CountlyUtil.recordEvent("12507", URLEncoder.encode(resultLog));

                            mHandler.post(() -> callBack.dnsAsyncCallback(hashResult));
                        }
                    }

                }

                // Adapts the listener to the latch. The listener's result argument is ignored
                // because the caller already holds the shared map.
                private void getHostAddressListTask(Context context, String tagName, ConcurrentHashMap hashResult, CountDownLatch internalCountDown) {
                    getHostAddressList(context, tagName, hashResult, (result) -> {
                        if (internalCountDown != null) {
                            internalCountDown.countDown();
                        }
                    });
                }

            });
        } catch (Exception e) {
            // If submitting the outer task throws, the callback still receives the seeded map,
            // with each host mapped to itself apart from any cached literals.
            LogUtils.ifmt(TAG, "[%s] call getHostAddressListAsync got exception:%s", tagName, e.toString());

            uploadException(tagName + "getHostAddressListAsync", e);

            if (mHandler != null) {
                mHandler.post(() -> callBack.dnsAsyncCallback(hashResult));
            }
        }
    }

    /**
     * Every exit path reports through listener: DNS disabled, all hosts cached, all hosts resolved
     * by the system, remote request disabled, and remote success or error.
     */
    private void getHostAddressList(Context context, String tagName,
                                    final ConcurrentHashMap<String, String> hashResult,
                                    final DnsResultListener listener) {

        // With the DNS function off, the map is reported unchanged.
        if (!DnsManager.getInstance().dnsFunctionEnabled()) {

            LogUtils.ifmt(TAG, "[%s] getHostAddressList dnsFunctionEnabled is closed,result is %s", tagName, hashResult.toString());

            listener.dnsAsyncResult(hashResult);
            return;
        }
        // 先从缓存查询是否在本地dns解析完成
        Set<String> keyList = hashResult.keySet();
        // The first cached address wins. Hosts with no cached entry keep their self-mapping.
        for (String key : keyList) {
            List<String> ipList = getIpFromCache(DnsManager.getInstance().getDnsCache(), key);
            if (ipList != null && ipList.size() != 0) {
                String ip = ipList.get(0);
                hashResult.put(key, ip);
            }

        }
        if (isAllHostHaveIp(hashResult)) {
            LogUtils.ifmt(TAG, "[%s] getHostAddressList all host is in cache: %s", tagName, hashResult.toString());
            listener.dnsAsyncResult(hashResult);
            return;
        }


        // Only entries still mapped to themselves that pass Utils.isHostName are looked up. Each
        // lookup blocks this thread.
        for (Map.Entry<String, String> entry: hashResult.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equalsIgnoreCase(value) && Utils.isHostName(key)) {
                // systemParseHost writes into the shared cache, so the address is read back from
                // the cache rather than returned.
                systemParseHost(key);
                List<String> ipList = getIpFromCache(DnsManager.getInstance().getDnsCache(), key);

                if (ipList != null && ipList.size() != 0) {
                    String ip = ipList.get(0);
                    hashResult.put(key, ip);
                }
            }

        }
        if (isAllHostHaveIp(hashResult)) {
            LogUtils.ifmt(TAG, "[%s] getHostAddressList all host is in cache after systemParseHost: %s", tagName, hashResult.toString());
            listener.dnsAsyncResult(hashResult);
            return;
        }


        // With mOpenResolveIp off, the map is reported with whatever the cache and system stages
        // found.
        if (!DnsManager.getInstance().mOpenResolveIp) {

            LogUtils.ifmt(TAG, "[%s] 307 is closed: %s", tagName, hashResult);
            listener.dnsAsyncResult(hashResult);
        } else {
            // The remote request is sent for every key, including hosts the earlier stages already
            // resolved.
            List<String> hostList = new ArrayList<String>(hashResult.keySet());
            HmcpRequest mRequestManager = HmcpRequest.getInstance(context);
            String data = String.format("[%s] getDnsRequestIp 307 request start with host:%s", tagName, hostList);

            LogUtils.ifmt(TAG, data);

            CountlyUtil.recordEvent("12514", data);

            mRequestManager.getDnsRequestIp(hostList, new OnDnsRequestServiceIpListener() {
                @Override
                public void dnsRequestIpResult(List<DnsRequestIpResult.Result> dnsResults) {
                    // Null entries are skipped. Each remaining result goes to the cache, and the
                    // whole map is refreshed from the cache afterwards.
                    for (DnsRequestIpResult.Result result : dnsResults) {
                        if (result == null) {
                            continue;
                        }
                        saveResultToCache(DnsManager.getInstance().getDnsCache(), result);
                    }

                    // 查询所有的hash， 返回给用户
                    Set<String> keyList = hashResult.keySet();
                    for (String key : keyList) {
                        List<String> ipList = getIpFromCache(DnsManager.getInstance().getDnsCache(), key);
                        if (ipList != null && ipList.size() != 0) {
                            String ip = ipList.get(0);
                            hashResult.put(key, ip);
                        }

                    }

                    // upload success for dns
                    CountlyUtil.recordEvent("12515", String.format("[%s] getDnsRequestIp success and parse result:%s", tagName, hashResult));
                    listener.dnsAsyncResult(hashResult);

                    LogUtils.d(TAG, "DnsCache content after getDnsRequestIp parse:" + DnsManager.getInstance().getDnsCache().toString());


                }

                @Override
                public void dnsRequestIpError(String errorCode, String errorMsg) {
                    LogUtils.ifmt(TAG, "[%s] dnsRequestIpError got errorCode: %s，errorMsg:%s", tagName, errorCode, errorMsg);

                    CountlyUtil.recordEvent("12516", tagName + " dnsRequestIpError:" + errorCode + ",msg:" + errorMsg);

                    // On a remote error the map is still reported, holding whatever the earlier
                    // stages filled.
                    listener.dnsAsyncResult(hashResult);
                }


            });
        }
    }

    /**
     * Returns false as soon as one hostname is still mapped to itself, comparing without case. An
     * empty map returns true.
     */
    private boolean isAllHostHaveIp(ConcurrentHashMap<String, String> hashResult) {
        for (Map.Entry<String, String> entry: hashResult.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equalsIgnoreCase(value) && Utils.isHostName(key)) {
                return false;
            }

        }
        return true;

    }

    /**
     * Blocking lookup. Addresses are split by family and written to the cache in finally, so a
     * partial result is stored even after an exception. An empty list is ignored by addIp.
     */
    private void systemParseHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        ArrayList<String> listIpv4 = new ArrayList<String>();
        ArrayList<String> listIpv6 = new ArrayList<String>();
        try {
            InetAddress[] ipArr = InetAddress.getAllByName(host);
            for (InetAddress ip : ipArr) {
                if (ip instanceof Inet4Address) {
                    listIpv4.add(ip.getHostAddress());
                } else if (ip instanceof Inet6Address) {
                    listIpv6.add(ip.getHostAddress());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.e(TAG, "systemParseHost got error:" + e);

            uploadException("systemParseHost got error", e);

        } finally {
            DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV4, host, listIpv4);
            DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, host, listIpv6);
        }

    }


    /**
     * A result is skipped if it has no host, has a non-zero code, or has no data. Type 1 is stored
     * as IPv4 and type 2 as IPv6. Any other type is ignored.
     */
    private void saveResultToCache(DnsCache cache, DnsRequestIpResult.Result result) {
        if (TextUtils.isEmpty(result.host) || result.code != 0 || result.data == null || result.data.size() == 0) {
            return;
        }


        for (DnsRequestIpResult.Result.Data data : result.data) {
            if (data.type == 1) {
                cache.addIp(DnsManager.DnsIpType.IPV4, result.host, data.ip);
            } else if (data.type == 2) {
                cache.addIp(DnsManager.DnsIpType.IPV6, result.host, data.ip);
            }
        }
    }


}
