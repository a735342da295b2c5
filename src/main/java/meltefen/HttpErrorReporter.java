/*
 * Handles a failed HTTP request by adjusting the HttpDNS cache and then reporting the error. With
 * no resolved host, an UnknownHostException triggers a fresh IP lookup for the url's domain. With
 * a host, that host's IP mapping for the domain is removed. Failures of the error-report endpoint
 * itself are only logged, and every other failure goes to CrashReporter.
 */
package meltefen;

import com.netease.cc.common.log.Log;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class HttpErrorReporter implements Marker {

    public void onError( int code, String url, String result,String host, Exception e){
        // A null or empty url returns at once, so nothing is refreshed, logged or reported.
        if(StringUtil.isNullOrEmpty(url)) {
            return;
        }
        if(StringUtil.isNullOrEmpty(host)){
            if(e != null && e instanceof UnknownHostException){
                List<String> lstTempDomains = new ArrayList<>();
                // Only the url's domain is refreshed, wrapped in a one-element list for
                // fetchHostIp, and nothing is fetched when the domain comes back empty.
                String httpDnsUrl=HttpDnsHelper.getHost(url);
                if (StringUtil.isNotEmptyOrNull(httpDnsUrl)){
                    lstTempDomains.add(httpDnsUrl);
                    LinkController.getInstance().fetchHostIp(lstTempDomains);
                    Log.i("HttpDNS", "httpDNS 域名解析失败 host: "+httpDnsUrl+" url: "+url, true);
                }
            }
        }else {
            String httpDnsUrl=HttpDnsHelper.getHost(url);
            if (StringUtil.isNotEmptyOrNull(httpDnsUrl)){
                //移除dns解析
                HttpDnsHelper.getInstance().removeIp(host,httpDnsUrl);
                Log.e("HttpDNS", "httpDNS 移除ip："+httpDnsUrl+"host: "+host+" url: "+url, e, true);
            }
        }
        // 错误上报地址自身的请求只打日志，不再上报
        boolean isCGI = url.startsWith(CcUtils.buildMmonitorUrl(UrlPaths.errorReportPath)) ||
                (StringUtil.isNotEmptyOrNull(host) && CcUtils.buildMmonitorUrl(UrlPaths.errorReportPath).contains(host));
        // Either test marks a report call: the url starts with the report URL, or a non-empty host
        // appears inside the report URL.
        if(isCGI){
            Log.v("yks HttpErrorWatchDog onError is cgi_report error",
                                String.format("url =%s host =%s status code = %s", url,host,code), true);

        }else{
            Log.v("yks HttpErrorWatchDog onError ",
                    String.format("url =%s host =%s status code = %s  current thread = %s  thread id =%s",
                            url, host, code, Thread.currentThread().getName()
                            ,Thread.currentThread().getId()), true);
            CrashReporter.reportHttpError(AppContextHolder.getContext(), url, code, result);
        }
    }


}
