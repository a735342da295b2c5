/*
 * Builds one NpmInfo timing record per OkHttp call and hands it to the recorder when the call
 * finishes. callStart creates the record only while the recorder is running, keyed by the call's
 * hash code in a concurrent map. Each intermediate event looks the record up and stamps a
 * wall-clock time, along with any address, protocol or size that comes with the event. callEnd or
 * callFailed removes the record, stamps the final time and records it. Events for calls that
 * started while recording was off find no entry and change nothing.
 */
package app.diagnostics;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkHttpEventListener extends EventListener {

    private NpmRecorder recorder;

    /**
     * A concurrent map, because OkHttp fires events for different calls on different threads. Each
     * entry lives from callStart until callEnd or callFailed removes it.
     */
    private Map<Integer, NpmInfo> pendingInfos = new ConcurrentHashMap<>();

    public OkHttpEventListener(NpmRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void callEnd(Call call) {
        // remove() hands each record on at most once and keeps finished calls out of the map.
        NpmInfo info = pendingInfos.remove(call.hashCode());
        if (info != null) {
            info.callEnd = System.currentTimeMillis();
            if (recorder != null)
                recorder.record(info);
        } else {
            LogUtil.d("callEnd not found call npmInfo");
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        NpmInfo info = pendingInfos.remove(call.hashCode());
        if (info != null) {
            info.callFailed = System.currentTimeMillis();
            // The record is passed on only when an exception is supplied. Either way, its map
            // entry is already gone.
            if (ioe != null) {
                info.callFailIOException = ioe.toString();
                if (recorder != null)
                    recorder.record(info);
            }
        } else {
            LogUtil.d("callFailed not found call npmInfo, ioe : " + ioe.toString());
        }
    }

    @Override
    public void callStart(Call call) {
        // While recording is off, no entry is created, so every later event for this call finds
        // nothing.
        if (!recorder.isRunning()) {
            return;
        }
        if (call == null) {
            return;
        }
        NpmInfo info = new NpmInfo();
        if (call.request() != null && call.request().url() != null) {
            info.url = call.request().url().toString();
        }
        info.callStart = System.currentTimeMillis();

        // The same Call object is passed to every later event, so their lookups by hash code find
        // this entry.
        pendingInfos.put(call.hashCode(), info);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            // Connect events can fire once per route attempt, so a later attempt overwrites the
            // address, proxy and protocol stored here.
            info.connectEnd = System.currentTimeMillis();
            if (inetSocketAddress != null) {
                info.inetSocketAddress = inetSocketAddress.toString();
            }
            if (proxy != null) {
                info.proxy = proxy.toString();
            }
            if (protocol != null) {
                info.protocol = protocol.toString();
            }
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            // A failed attempt records its error but keeps the entry, because the call can still
            // connect on another route.
            info.connectFailed = System.currentTimeMillis();
            if (inetSocketAddress != null) {
                info.inetSocketAddress = inetSocketAddress.toString();
            }
            if (proxy != null) {
                info.proxy = proxy.toString();
            }
            if (protocol != null) {
                info.protocol = protocol.toString();
            }
            if (ioe != null) {
                info.connectFailIOException = ioe.toString();
            }
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectStart = System.currentTimeMillis();
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            // A reused pooled connection skips the DNS and connect events, so a record can have
            // acquire times but no DNS or connect times.
            info.connectionAcquired = System.currentTimeMillis();
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectionReleased = System.currentTimeMillis();
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            // Each resolved address is stored through InetAddress.toString(), in the form host
            // name, slash, literal address.
            info.dnsEnd = System.currentTimeMillis();
            info.domainName = domainName;
            if (inetAddressList != null) {
                List<String> ips = new ArrayList<>();
                for (InetAddress address : inetAddressList) {
                    ips.add(address.toString());
                }
                info.ipList = ips;
            }
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.dnsStart = System.currentTimeMillis();
        }
    }

    @Override
    public void requestBodyEnd(Call call, long contentLength) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestBodyEnd = System.currentTimeMillis();
            info.upwardBodySize = contentLength;
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestBodyStart = System.currentTimeMillis();
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestHeadersEnd = System.currentTimeMillis();
            if (request != null && request.headers() != null) {
                // byteCount() gives the size these headers take when encoded. The body size is
                // stamped separately in requestBodyEnd.
                info.upwardHeadersSize = request.headers().byteCount();
            }
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestHeadersStart = System.currentTimeMillis();
        }
    }

    @Override
    public void responseBodyEnd(Call call, long contentLength) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseBodyEnd = System.currentTimeMillis();
            // contentLength here is the number of response body bytes read.
            info.downwardBodySize = contentLength;
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseBodyStart = System.currentTimeMillis();
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseHeadersEnd = System.currentTimeMillis();
            if (response != null && response.headers() != null) {
                info.downwardHeadersSize = response.headers().byteCount();
            }
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseHeadersStart = System.currentTimeMillis();
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            // Stamped only when a TLS handshake happens, so plain HTTP calls and reused
            // connections leave it unset.
            info.secureConnectEnd = System.currentTimeMillis();
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        NpmInfo info = pendingInfos.get(call.hashCode());
        if (info != null) {
            info.secureConnectStart = System.currentTimeMillis();
        }
    }
}
