/*
 * Sends the SDK's HTTP requests and turns their responses into typed results. read normalizes the
 * caller's parameters and dispatches to post or get. Those build a request and pass it to execute,
 * which retries up to MAX_RETRY_TIMES attempts. For eligible hosts, execute can reroute a request
 * to a previously recorded IP or to an HTTPDNS-resolved IP, sending the original name in a Host
 * header, and it reports failures and retry outcomes through ErrorReport. HTTPDNS answers arrive
 * asynchronously through onIpsParsed into the static listHttpDNS, and getHTTPDNSIp reads that list
 * under the same class-level lock.
 */
package com.netease.loginapi.http.impl;

import android.content.Context;
import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.listener.MultHttpDnsListener;
import com.netease.httpdns.module.DomainInfo;
import com.netease.loginapi.BaseHttpRequest;
import com.netease.loginapi.BasicHeader;
import com.netease.loginapi.CompressibleRequestBody;
import com.netease.loginapi.ConnectionResponse;
import com.netease.loginapi.ErrorLogger;
import com.netease.loginapi.ErrorReport;
import com.netease.loginapi.FieldInfo;
import com.netease.loginapi.FormBody;
import com.netease.loginapi.GetRequest;
import com.netease.loginapi.HasHeaders;
import com.netease.loginapi.HostRouter;
import com.netease.loginapi.HttpHeader;
import com.netease.loginapi.HttpMethod;
import com.netease.loginapi.HttpRequestExecutor;
import com.netease.loginapi.HttpResponse;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ParameterSerializer;
import com.netease.loginapi.PostRequest;
import com.netease.loginapi.QueryMap;
import com.netease.loginapi.QueryMapBody;
import com.netease.loginapi.RequestBody;
import com.netease.loginapi.RequestConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpRetryHelper;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.comms.HttpCommsBuilder;
import com.netease.loginapi.http.reader.JSONReader;
import com.netease.loginapi.httpexecutor.protocol.StatusLine;
import com.netease.loginapi.httpexecutor.utils.parameter.library.Parameterizable;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Devices;
import com.netease.loginapi.util.Trace;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP communications
 */
public class URSHttpComms implements HttpComms, MultHttpDnsListener, Reserved {

    /**
     * Caps the attempts in execute. The counter is incremented in the loop test, so the body sees
     * retry_times from 1 to 10, and the catch rethrows once it reaches 10.
     */
    public static final int MAX_RETRY_TIMES = 10;
    /**
     * Shared by every instance and null until the first HTTPDNS callback. It is written by
     * onIpsParsed and read by getHTTPDNSIp, both inside synchronized (URSHttpComms.class).
     */
    public static List<DomainInfo> listHttpDNS;
    /**
     * The HTTP request handler.
     */
    public final HttpRequestExecutor mHttpExecutor;
    public static final String TAG_RECONNECT_SUCCEED = "HTTP_RETRY";

    /**
     * Source of the outgoing headers, the response reader, the compressor, the caller's API id and
     * the NEConfig used for error reports and secret-value updates.
     */
    public final HttpCommsBuilder mBuilder;

    public URSHttpComms(HttpCommsBuilder builder) {
        this(null, builder);
    }

    /**
     * Constructor
     *
     * @param config The HTTP configuration
     */
    public URSHttpComms(RequestConfig config, HttpCommsBuilder builder) {
        // One executor per instance, reused by every request; its extraHeaders list is overwritten
        // before each send in execute and requestWithLastIp.
        mHttpExecutor = new HttpRequestExecutor(config);
        mBuilder = builder;
    }

    // headers whose name carries the local prefix are kept for the response, the others go to the builder
    private List<HttpHeader> addHeadersFromParamAndReturnLocalHeaders(Object params) {
        // Stays empty when there is no builder or params does not carry headers.
        final List<HttpHeader> locals = new ArrayList<HttpHeader>(8);
        if (mBuilder != null && params instanceof HasHeaders) {
            for (HttpHeader header : ((HasHeaders)params).getHeaders()) {
                // Headers without a name are skipped entirely, neither sent nor kept.
                if (header.getName() == null) continue;
                // Headers with this prefix are never sent; read appends them to the response
                // instead, so the reader can see them alongside the server's headers.
                if (header.getName().startsWith("#*URS_LHNP*#")) {
                    locals.add(header);
                } else {
                    // These accumulate in the builder and reach the wire only when execute copies
                    // the builder's headers into the executor.
                    mBuilder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        return locals;
    }

    private void appendLocalHeadersIntoResponse(List<HttpHeader> headers, HttpResponse resp) {
        for (HttpHeader header : headers) {
            resp.addHeader(header.getName(), header.getValue());
        }
    }

    private ResponseReader pickReader(HttpResponse resp, HttpCommsBuilder builder) {
        // A new JSONReader is created on each call when the builder has no reader of its own.
        return (builder.getReader() == null ? new JSONReader() : builder.getReader());
    }

    /**
     * 尝试一次使用HTPPDNS查找IP
     */
    private String getHTTPDNSIp(String host) {
        // The lookup thread is started but never waited for, so the IP returned here comes from
        // whatever list an earlier onIpsParsed callback stored. On the first call it is normally
        // still empty.
        try {
            // IPv6 resolution is used only when the config enables it and the device supports it.
            boolean useSdkv6 = NEConfig.isUseIpv6()&&ErrorLogger.isIpv6Supported();
            if (!TextUtils.isEmpty(host)) {
                //添加使用的域名
                final List<String> listHost = new ArrayList<>();
                // The lookup always asks for the same two fixed domains, whatever host is passed;
                // host is used only to pick the matching entry from the cached list.
                if(useSdkv6){
                    listHost.add("sdk-v6.login.example");
                }else {
                    listHost.add("sdk.login.example");
                }
                listHost.add("sdk2.login.example");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Failures inside the lookup thread are swallowed, leaving listHttpDNS
                            // as it was.
                            HttpDnsService.getInstance().getMultIpsWithAsync(listHost, URSHttpComms.this);
                        } catch (Exception e) {
                        }
                    }
                }, "URSHttpComms-thread");
                thread.start();
                synchronized (URSHttpComms.class) {
                    String ip = getFirstDNSIp(listHttpDNS, host);
                    //如果是IPV6的地址,进行转换
                    if(!TextUtils.isEmpty(ip)&&useSdkv6&&ip.contains(":")){
                        if(!ip.startsWith("[")){
                            ip = "[" + ip;
                        }
                        if (!ip.endsWith("]")) {
                            ip = ip + "]";
                        }
                    }
                    return ip;
                }
            }
        } catch (Exception e) {
        }
        // Also returned for an empty host or when anything above throws.
        return "";
    }

    /**
     * Swaps only the host part. Protocol, port (including -1 for the default) and the path with
     * its query string, as returned by getFile, are kept. An empty ip returns false and leaves the
     * URL untouched.
     */
    private boolean replaceHost(BaseHttpRequest request, String ip) {
        if (TextUtils.isEmpty(ip)) return false;
        URL url = request.url;
        try {
            request.url = new URL(url.getProtocol(), ip, url.getPort(), url.getFile());
            return true;
        } catch (MalformedURLException e1) {
            return false;
        }
    }

    private String replaceHostWithHTTPDNS(BaseHttpRequest request) {
        try {
            URL url = request.url;
            String originalHost = url.getHost();
            // only hosts eligible for HTTPDNS are resolved through it
            if (!HostRouter.isHttpDnsEligible(originalHost)) {
                return "";
            }

            String ip = this.getHTTPDNSIp(request.url.getHost());
            if (!TextUtils.isEmpty(ip)) {
                // The Host header keeps the original name so the server still sees the domain it
                // expects. putIfAbsent keeps the first IP cached for each host.
                request.url = new URL(url.getProtocol(), ip, url.getPort(), url.getFile());
                request.addHeader("host", url.getHost());
                HostRouter.hostIpCache.putIfAbsent(url.getHost(), ip);
                return ip;
            }
        } catch (Exception e) {
            // Any exception is logged and the method falls through to return "", which execute
            // treats as no substitution.
            Trace.p(URSHttpComms.class, "none 'com.netease.na.httpdns:httpdns:x.x.x'");
        }

        return "";
    }

    /**
     * Returns null when HostRouter has no complete last lookup or the URL cannot be rebuilt;
     * execute treats null as a miss. Any non-2xx status is thrown instead.
     */
    private HttpResponse requestWithLastIp(BaseHttpRequest request) throws Exception {
        HostRouter.HostLookupResult lookupResult = HostRouter.getLastLookup();
        if (lookupResult != null && !TextUtils.isEmpty(lookupResult.host) && !TextUtils.isEmpty(lookupResult.ip)) {
            // On failure it returns before the Host header is added, so the request is left as it
            // was.
            if (!replaceHost(request, lookupResult.ip)) return null;
            request.addHeader("host", lookupResult.host);

            if (NEConfig.SDK_DEBUG) {
                URSHttpLog.addLog(request.url.toString());
            }

            // pass the builder's headers on to the executor
            HttpRequestExecutor httpExecutor = getHttpExecutor();
            // The builder's headers replace the shared executor's list on every call.
            List headers = mBuilder.getHeaders();
            if (headers != null) {
                if (httpExecutor.extraHeaders == null) {
                    httpExecutor.extraHeaders = new ArrayList<>(10);
                }
                httpExecutor.extraHeaders.clear();
                httpExecutor.extraHeaders.addAll(headers);
            }
            request.executed = true;
            HttpResponse response = httpExecutor.execute(request);
            StatusLine line = ((ConnectionResponse) response).statusLine;
            // Only 2xx counts as success. Any other status becomes a code 2016 URSException tagged
            // with the status; for example, 503 gives the message "[503]Service Unavailable".
            if (line.getStatusCode() >= 200 && line.getStatusCode() < 300) {
                return response;
            } else {
                URSException exception = URSException.ofIO(2016, "[" + line.getStatusCode() + "]" + line.getReasonPhrase());
                exception.setTag(line.getStatusCode());
                throw exception;
            }
        }

        return null;
    }

    /**
     * @param msg    消息体、错误描述
     * @param params 附带参数
     */
    private void uploadLog(int errorCode, String msg, Map<String, Object> params,Exception e) {
        // Any failure while reporting is printed and swallowed, so logging never replaces the
        // outcome of the request being reported.
        try {
            NEConfig config = mBuilder.getURSAPIBuilder().getConfig();
            ErrorReport errorReport = new ErrorReport(config).setErrorCode(errorCode);
            errorReport.message = msg;
            if (null != params) {
                for (String key : params.keySet()) {
                    errorReport.addParameter(key,params.get(key));
                }
            }
            errorReport.report(e);
        } catch (Exception exception) {
           exception.printStackTrace();
        }
    }

    @Override
    public HttpResponse execute(BaseHttpRequest request) throws URSException {
        HttpResponse response = null;
        // use_dns marks the host as eligible for rerouting. used_dns makes the last-IP shortcut
        // run at most once, and host_ip_cur holds the HTTPDNS IP used by the current attempt, or
        // "".
        boolean use_dns=false;
        boolean used_dns = false;
        int retry_times = 0;
        HttpRetryHelper retryHelper = null;
        String host_ip_cur="";
        try{
            // The helper decides whether a failure may be retried, and its toString output is the
            // retry log uploaded at the end.
            retryHelper = new HttpRetryHelper("sdk2.login.example", new String[]{"sdk.login.example", "sdk-v6.login.example", "10.165.124.34"});
        use_dns = HostRouter.isHttpDnsEligible(request.url.getHost());
        while (retry_times++ < MAX_RETRY_TIMES) {
            // Snapshot used by the catch to undo an HTTPDNS host substitution before the next
            // attempt.
            final URL attemptUrl = request.url;
            try {
                final Context context = URSdk.getContext();
                // A missing network raises code 2002 inside the try, so it goes through the same
                // retry decision as any other failure.
                if (context != null && (!Devices.networkValid(context))) {
                    throw URSException.ofRuntime(2002, "网络不可用");
                }
                final URL originalUrl = request.url;

                // try the last known IP of the host first
                if (use_dns && !used_dns) {
                    try {
                        response = requestWithLastIp(request);
                        if (response != null) {
                            // This success path skips recordHostIp because the IP was already
                            // known.
                            break;
                        } else {
                            // 未命中则不再使用上次的IP
                            used_dns = true;
                        }
                    } catch (Exception e) {
                        // Undo the shortcut: put the original host back, drop its Host header and
                        // clear the cached IP for that name. The continue spends one attempt
                        // without consulting the retry helper.
                        used_dns = true;
                        replaceHost(request, originalUrl.getHost());
                        HttpHeader headerHost = request.getLastHeader("host");
                        request.removeHeader(headerHost);
                        if(headerHost!=null) {
                            String host_name = headerHost.getValue();
                            if(!TextUtils.isEmpty(host_name)){
                                HostRouter.lookup(host_name).ip="";
                            }
                        }
                        continue;
                    }
                }

                // Runs on every attempt, so each retry asks the HTTPDNS cache again; host_ip_cur
                // stays "" when nothing is resolved.
                if (use_dns ) {
                    host_ip_cur=replaceHostWithHTTPDNS(request);
                }
        		if (Trace.isLogoutEnabled(5, null)) {
                    Trace.p(getClass(), "请求[%s(%s)]", request.url, Commons.getHostIP(request.url.getHost()));
                }
                if (NEConfig.SDK_DEBUG&&use_dns) {
                    URSHttpLog.addLog(request.url.toString());
                }
                // pass the builder's headers on to the executor
                HttpRequestExecutor httpExecutor = getHttpExecutor();
                // If the builder returns null headers, the executor keeps whatever extraHeaders an
                // earlier request left there.
                List headers = mBuilder.getHeaders();
                if (headers != null) {
                    if (httpExecutor.extraHeaders == null) {
                        httpExecutor.extraHeaders = new ArrayList<>(10);
                    }
                    httpExecutor.extraHeaders.clear();
                    httpExecutor.extraHeaders.addAll(headers);
                }
                request.executed = true;
                response = httpExecutor.execute(request);
                StatusLine line = ((ConnectionResponse) response).statusLine;
                if (line.getStatusCode() >= 200 && line.getStatusCode() < 300) {
                    // Records the original host with the IP used, which is "" when no HTTPDNS
                    // substitution happened.
                    HostRouter.recordHostIp(originalUrl.getHost(),host_ip_cur);
                    break;
                } else {

                    URSException exception = URSException.ofIO(2016, "[" + line.getStatusCode() + "]" + line.getReasonPhrase());
                    exception.setTag(line.getStatusCode());
                    throw exception;
                }
            } catch (Exception e) {
                response = null;
                // Restores the URL and removes the Host header only when an HTTPDNS IP was used,
                // so the next attempt starts from the original host.
                if (!TextUtils.isEmpty(host_ip_cur)) {
                    request.url = attemptUrl;
                    request.removeHeader(request.getLastHeader("host"));
                    host_ip_cur = "";
                }
                URSException ursException = URSException.from(e);
                // Ineligible hosts are never retried. Eligible ones stop when the helper refuses
                // or the tenth attempt fails.
                if (!use_dns || !retryHelper.canRetry(request, e) || retry_times >= MAX_RETRY_TIMES) {
                    throw ursException;
                }
                // The first retried failure is also reported under code -21. Every retried failure
                // is reported with its own code and the current retryCount.
                if(retry_times==1){
                    uploadLog(-21,e.getMessage(),null,e);
                }
                HashMap map=new HashMap();
                map.put("retryCount",retry_times);
                uploadLog(ursException.getCode(),ursException.getMessage(),map,e);
            }
        }}catch(Throwable e){
            // Even on the failure path, a success recorded by the helper after more than one
            // attempt is reported under code -22 before the retry log.
            if(retry_times>1&&retryHelper.getRetryResult()){
                HashMap map=new HashMap();
                map.put("retryCount",retry_times);
                uploadLog(-22,"RetrySuccess",map,null);
            }
            try {
                String retryLog=retryHelper.toString();
                URL url=null;
                if(request!=null) {
                    url = request.url;
                }
                if(!TextUtils.isEmpty(retryLog)){
                    Trace.p(getClass(),"重试日志：%s",retryLog);
                    HashMap map=new HashMap();
                    map.put("retryCount",retry_times);
                    map.put("url",url);
                    uploadLog(-20,retryLog,map,null);
                }
            }catch (Throwable e1){
            }
            // The original throwable is rethrown once the telemetry is done; errors in the
            // telemetry itself are ignored.
            throw e;
        }
        // On success after, for example, the third attempt, retry_times is 3, so code -22 is
        // reported with retryCount 3 if the helper records a success.
        if(retry_times>1&&retryHelper.getRetryResult()){
            HashMap map=new HashMap();
            map.put("retryCount",retry_times);
            uploadLog(-22,"RetrySuccess",map,null);
        }
        try {
            String retryLog=retryHelper.toString();
            URL url=null;
            if(request!=null) {
                url = request.url;
            }
            if(!TextUtils.isEmpty(retryLog)){
                Trace.p(getClass(),"重试日志：%s",retryLog);
                HashMap map=new HashMap();
                map.put("retryCount",retry_times);
                map.put("url",url);
                uploadLog(-20,retryLog,map,null);
            }
        }catch (Throwable e1){
        }
        // The loop exits normally only through one of its two breaks: the continue can happen only
        // on the first attempt, and the tenth failure always throws. So this is always the
        // successful response.
        return response;
    }

    @Override
    public HttpResponse get(String url, List<FieldInfo> params) throws URSException {
        try {
            // The parameters are encoded into the URL itself; any exception is converted by
            // URSException.throwError.
            GetRequest request = new GetRequest(ErrorLogger.buildUrl(url, params));
            return execute(request);
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return null;
    }

    @Override
    public HttpResponse post(String url, RequestBody body) throws URSException {
        try {
            PostRequest request = new PostRequest(url);
            // Compression applies only to compressible bodies when the builder provides a
            // compressor; the body is then flagged and given a gzip Content-Encoding header.
            if (body instanceof CompressibleRequestBody && mBuilder.getCompress() != null) {
                CompressibleRequestBody compressibleBody = (CompressibleRequestBody) body;
                if ((compressibleBody.compressor = mBuilder.getCompress()) != null) {
                    compressibleBody.compressed = true;
                    compressibleBody.header = new BasicHeader("Content-Encoding", "gzip");
                }
            }

            request.body = body;
            if (body != null) {
                // Request headers are taken from the body. Content-Length is sent as a decimal
                // string, and a chunked body also gets Transfer-Encoding: chunked.
                request.addHeader(body.getContentTypeHeader());
                request.addHeader(body.getContentEncodingHeader());
                request.addHeader("Content-Length", body.getContentLength() + "");
                if (body.isChunked()) {
                    request.addHeader("Transfer-Encoding", "chunked");
                }
            }
            return execute(request);
        } catch (Exception e) {
            URSException.throwError(e);
        }
        return null;
    }

    @Override
    public <T> T read(HttpMethod requestMethod, String url, Object params) throws URSException {
        Trace.p(URSHttpComms.class, "Requesting[%s]", URSAPI.from(mBuilder.getFrom()));

        // Local headers are taken before params is converted below, since conversion can replace
        // the object that carries them.
        List<HttpHeader> localHeaders = addHeadersFromParamAndReturnLocalHeaders(params);

        HttpResponse resp = null;
        try {
            // Normalizes params. Parameterizable objects are serialized and QueryMap is wrapped as
            // a body. Null and empty lists become an empty FieldInfo list. A non-empty list is
            // checked only by its first element, and any other type passes through unchanged.
            if (params != null) {
                if (params instanceof Parameterizable) {
                    params = ParameterSerializer.serialize((Parameterizable) params);
                } else if (params instanceof List) {
                    List list = ((List) params);
                    if (list.size() == 0) {
                        params = new ArrayList<FieldInfo>(0);
                    } else if (!(list.get(0) instanceof FieldInfo)) {
                        throw URSException.ofIO(1003, "http query parameter must be instanceof List<NameValuePair>");
                    }
                } else if (params instanceof QueryMap) {
                    params = new QueryMapBody((QueryMap) params);
                }
            } else {
                params = new ArrayList<FieldInfo>(0);
            }

            // POST accepts a FieldInfo list, encoded as a form in the executor's charset, or a
            // ready RequestBody. GET accepts only a list. Anything else fails with code 1003.
            switch (requestMethod) {
                case POST: {
                    final RequestBody body;
                    if (params instanceof List) {
                        body = new FormBody((List<FieldInfo>) params, mHttpExecutor.config.charsetName);
                    } else if (params instanceof RequestBody) {
                        body = (RequestBody) params;
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for POST");
                    }
                    resp = post(url, body);
                    break;
                }
                case GET: {
                    if (params instanceof List) {
                        resp = get(url, (List<FieldInfo>) params);
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for GET");
                    }
                    break;
                }
            }

            if (resp != null) {
                // Local headers are added before reading, so the reader and setResponseHeaders
                // both see them.
                appendLocalHeadersIntoResponse(localHeaders, resp);

                T result = (T) pickReader(resp, mBuilder).read(this.mBuilder, resp);
                if (result instanceof Verifiable) {
                    // A result that fails its own check is rejected with code 1023.
                    if (!((Verifiable) result).vertify()) {
                        throw URSException.ofIO(1023, "解析返回数据失败");
                    }
                }
                if(result instanceof URSBaseResponse){
                    ((URSBaseResponse) result).setResponseHeaders(resp.getAllHeaders());
                }
                return result;
            }
        } catch (Exception exception) {
            NEConfig config = mBuilder.getURSAPIBuilder().getConfig();
            URSException ursException = URSException.from(exception);
            // Every failure except a server exception is reported, prefixed with the calling API's
            // name.
            if (ursException.getType() != URSException.SERVER_EXCEPTION) {
                uploadLog(ursException.getCode(), "BUSINESS_EXCEPTION:" + URSAPI.from(mBuilder.getFrom()).toString() + ":" + exception.getMessage(),null,exception);
            }
            // Codes 688 and 689 update the stored secret value (false and true respectively)
            // before the exception is rethrown.
            if (ursException.getCode() == 688) {
                //如果密匙失效则发起密匙更新请求
                config.saveSecretValue(false);
            } else if (ursException.getCode() == 689) {
                //如果下发了误判则保存误判
                config.saveSecretValue(true);
            }
            throw ursException;
        } finally {
            // The connection is closed after reading or failure, so the reader must consume the
            // body before read returns.
            if (resp != null)
                ((ConnectionResponse) resp).close();
        }



        // Reached only when no response was produced without an exception being thrown.
        return null;
    }

    @Override
    public void setHttpConfig(RequestConfig config) {
        // Replaces the config of the shared executor, which also changes the charset of later POST
        // form bodies.
        mHttpExecutor.config = config;
    }

    /**
     * 获取首条能用，最好用（ip（数组），ttl）
     *
     * @return the first usable IP, or an empty string
     */
    public String getFirstDNSIp(List<DomainInfo> ipLruCache,String host) {
        // Returns the first IP of the first entry whose host matches exactly and that has a
        // positive ttl, is not expired and has at least one IP. For example, a matching entry with
        // ttl 60 and IPs [a, b] gives a. Empty host, no match or any exception gives "".
        if(TextUtils.isEmpty(host)){
            return "";
        }
        try {
            if (ipLruCache != null) {
                for (DomainInfo domainInfo : ipLruCache) {
                    if(domainInfo.getHost().equals(host)) {
                        if (domainInfo.getTtl() > 0 && !domainInfo.isCacheExpires() && domainInfo.getIps().size() > 0) {
                            return domainInfo.getIps().get(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    @Override
    public HttpRequestExecutor getHttpExecutor() {
        return mHttpExecutor;
    }

    @Override
    public void onIpsParsed(List<DomainInfo> listHttpDNS) {
        // Replaces the whole shared list for every instance; the class lock pairs with the read in
        // getHTTPDNSIp.
        synchronized (URSHttpComms.class) {
            this.listHttpDNS = listHttpDNS;
        }
    }
}
