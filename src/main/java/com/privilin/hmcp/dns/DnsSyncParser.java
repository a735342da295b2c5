/*
 * Resolves host names to IP addresses for blocking callers. The public methods pass hosts through
 * unchanged when the DNS feature is off. Otherwise they call getHostAddress, which reads the
 * shared DnsCache and starts one background thread per missing host to fill it via
 * InetAddress.getAllByName. It then polls the cache every DnsManager.mCheckInterval until every
 * host resolves or DnsManager.mGetTimeOut elapses. Results line up with the inputs by index, and
 * unresolved hosts come back as their original names. The cache is the only state the waiting
 * caller shares with the resolver threads.
 */
package com.privilin.hmcp.dns;

import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 接管APP DNS解析
 */
public class DnsSyncParser extends DnsParser {

    private static final String TAG = "DnsSyncParser";

    /**
     * 通过原域名获取解析后的IP
     */
    public List<String> getHostAddressListSync(List<String> hostList) {
        try {
            // With the feature disabled the input list itself is returned.
            if (!DnsManager.getInstance().dnsFunctionEnabled()) {
                return hostList;
            }

            List<String> rList = getHostAddress(hostList);
            // Lists of different sizes can't be paired by index, so the original hosts are
            // returned instead of a partial mapping.
            if (rList.size() != hostList.size()) {
                CountlyUtil.recordEvent("12513", String.format(Locale.US, "getHostAddress bad ret: %s, %s", hostList, rList));
                return hostList;
            }

            return rList;
        } catch (Exception e) {
            // Any exception falls through to returning the original hosts, so a failure degrades
            // to the unresolved names.
            uploadException("getHostAddressListSync", e);
        }
        return hostList;
    }

    /**
     * 通过原域名获取解析后的IP
     */
    public String getHostAddressSync(String host) {
        try {
            if (!DnsManager.getInstance().dnsFunctionEnabled()) {
                return host;
            }

            // The single host is wrapped in a one-element list to reuse the batch lookup, and
            // index 0 of the result pairs with it.
            List<String> pList = new ArrayList<>();
            pList.add(host);

            List<String> rList = getHostAddress(pList);
            if (rList.size() != 1) {
                CountlyUtil.recordEvent("12513", URLEncoder.encode(String.format(Locale.US, "getHostAddress bad ret: %s, %s", host, rList)));
                return host;
            }
            return rList.get(0);
        } catch (Exception e) {
            uploadException("getHostAddressSync", e);
        }
        return host;
    }

    /**
     * 从缓存中根据域名获取ip
     * 1.DNS cache中没有域名时，开线程去解析一次
     * 2.在超时时间内按间隔再次查看缓存
     * 3.仍未解析到的域名原样返回
     */
    private List<String> getHostAddress(List<String> hostList) {
        LogUtils.ifmt(TAG, "getHostAddress start for hosts: %s, isInMainThread: %s",
                hostList, Utils.isInMainThread());
        String data = String.format("hosts: %s, isInMainThread: %s", hostList.toString(),
                Utils.isInMainThread());
        CountlyUtil.recordEvent("12502", URLEncoder.encode(data));

        boolean isAllResolved = true;
        // Keeps duplicate hosts in one call from starting more than one resolver thread. For
        // example, [a, a] with a uncached adds two null slots but starts one thread.
        Set<String> reslovedSet = new HashSet<>();

        long startTime = System.currentTimeMillis();
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < hostList.size(); i++) {
            String host = hostList.get(i);

            List<String> ipList = getIpFromCache(DnsManager.getInstance().getDnsCache(), host);
            if (null == ipList || ipList.size() == 0) {
                // A null placeholder keeps resultList aligned with hostList by index.
                resultList.add(null);
                isAllResolved = false;
                if (reslovedSet.contains(host)) {
                    continue;
                }

                //新线程去更新DNS cache
                reslovedSet.add(host);
                resolveHost(host);
            } else {
                // Only the first cached address is used.
                resultList.add(ipList.get(0));
            }
        }


        //不完全，部分未解析好 会在等待一定区间后再次查看，可以提前退出
        if (!isAllResolved) {
            do {
                // The timeout is measured from the start of the call and checked before each
                // sleep. With a timeout of 3000 and an interval of 500, the cache is re-read about
                // six times.
                if (DnsManager.mGetTimeOut + startTime <= System.currentTimeMillis()) {
                    break;
                }

                sleepInterval(DnsManager.mCheckInterval);
                // Reset before each pass, and any slot still null clears it again.
                isAllResolved = true;

                //重新从缓存获取ip
                for (int i = 0; i < hostList.size(); i++) {
                    String host = hostList.get(i);

                    List<String> ipList = getIpFromCache(DnsManager.getInstance().getDnsCache(), host);
                    if (ipList != null && ipList.size() != 0) {
                        resultList.set(i, ipList.get(0));
                    } else if (null == resultList.get(i)) {
                        isAllResolved = false;
                    }
                }

                if (isAllResolved) {
                    break;
                }
            } while (true);
        }

        //已经完成了，返回完成的，未完成的原样返回
        long usedTime = System.currentTimeMillis() - startTime;
        for (int i = 0; i < hostList.size(); i++) {
            String host = hostList.get(i);
            // Unresolved slots fall back to the host name. The rest are reported as IPv6 whenever
            // they are not recognised as IPv4.
            if (TextUtils.isEmpty(resultList.get(i))) {
                resultList.set(i, host);
                String dnsFailData = String.format(Locale.US, "host: %s, usedTime: %d", host, usedTime);
                CountlyUtil.recordEvent("12505", URLEncoder.encode(dnsFailData));
            } else if (!Utils.isIpv4Address(resultList.get(i))) {
                String getIPV6Data = String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", host, resultList.get(i), usedTime);
                CountlyUtil.recordEvent("12504", URLEncoder.encode(getIPV6Data));
            } else {
                String getIPV4Data = String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", host, resultList.get(i), usedTime);
                CountlyUtil.recordEvent("12503", getIPV4Data);
            }
        }

        LogUtils.ifmt(TAG, "getHostAddress DONE for hosts: %s, resultList: %s, usedTime: %d", hostList, resultList, usedTime);
        return resultList;
    }

    private void resolveHost(final String host) {
        // The caller does not wait on this thread and sees its result only through the cache.
        new Thread(() -> resolveHostSafely(host)).start();
    }

    private void resolveHostSafely(String host) {
        try {
            // A failed lookup, including UnknownHostException, is reported here instead of
            // propagating, so the thread ends quietly.
            doResloveHost(host);
        } catch (Exception e) {
            uploadException(String.format(Locale.US, "resolveHost %s", host), e);
        }
    }

    //同步查询，同一个函数内部同时查询ipv4和ipv6，可能会造成阻塞。
    private void doResloveHost(String host) throws UnknownHostException {
        LogUtils.ifmt(TAG, "doResloveHost start for host: %s", host);
        CountlyUtil.recordEvent("12506", host);
        long startTime = System.currentTimeMillis();
        ArrayList<String> addrV4List = new ArrayList<>();
        ArrayList<String> addrV6List = new ArrayList<>();

        // Blocks this resolver thread while both address families are looked up.
        InetAddress[] allByName = InetAddress.getAllByName(host);

        // Addresses are split by family, and any other address type is ignored.
        for (InetAddress addr : allByName) {
            if (addr instanceof Inet4Address) {
                addrV4List.add(addr.getHostAddress());
            } else if (addr instanceof Inet6Address) {
                addrV6List.add(addr.getHostAddress());
            }
        }

        String ipv4 = "";
        String ipv6 = "";
        // Locking this parser instance serialises cache writes from its concurrent resolver
        // threads. An empty family list leaves that family's cache untouched and its logged value
        // empty.
        synchronized (this) {
            if (addrV4List.size() > 0) {
                DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV4, host, addrV4List);
                ipv4 = addrV4List.get(0);
            }

            if (addrV6List.size() > 0) {
                DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, host, addrV6List);
                ipv6 = addrV6List.get(0);
            }
        }

        long usedTime = System.currentTimeMillis() - startTime;
        CountlyUtil.recordEvent("12507", URLEncoder.encode(String.format(Locale.US, "host: %s, ipv4Address: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime)));
        LogUtils.ifmt(TAG, "doResloveHost done host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime);
    }

    private void sleepInterval(long miliSecond) {
        try {
            // An interruption is reported and cuts the wait short, and the polling loop continues
            // with its next check.
            Thread.sleep(miliSecond);
        } catch (Exception e) {
            uploadException("DnsMainThread sleep", e);
        }
    }

}
