/*
 * Holds one DNS server endpoint (host, port, prefer value and network type) and converts it to and
 * from JSON, Android Parcels and a host:port connect string. getServerAddressesFromResponse parses
 * a server-list response into lists for each IP stack. getServerFromJson reads back the
 * single-object JSON that toString writes. getRequestUrl builds the string used to connect. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.netease.httpdns.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.httpdns.util.IpTypeUtil;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAddress implements Parcelable {
    /**
     * Set only through the setter or a Parcel; neither JSON form writes or reads it, so it is lost
     * in a toString and getServerFromJson round trip.
     */
    private String networkType;
    private String url;
    private String port;
    /**
     * For entries parsed from a server-list response, this is the one top-level prefer value,
     * copied onto every server rather than read per server.
     */
    private String prefer;
    private static final String COLON = ":";

    private static final String SERVERS = "servers";
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String SERVER_PREFER = "prefer";

    public ServerAddress(final String url) {
        this(url, null);
    }

    public ServerAddress(final String url, final String port) {
        this.url = url;
        this.port = port;
    }

    public ServerAddress(final String url, final String port, final String prefer) {
        this.url = url;
        this.port = port;
        this.prefer = prefer;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrefer() {
        return prefer;
    }

    public ServerAddress setPrefer(String prefer) {
        this.prefer = prefer;
        return this;
    }

    @Override
    public String toString() {
        // org.json's put removes a key whose value is null, so unset fields are left out of the
        // output instead of being written as null.
        final JSONObject obj = new JSONObject();
        try {
            obj.put(PORT, port);
            obj.put(HOST, url);
            obj.put(SERVER_PREFER, prefer);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Analysis server data , include Port、ip 、prefer
     */
    public static ServerAddress getServerFromJson(String serverAddress) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(serverAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == obj) {
            return null;
        }
        // optString gives an empty string for a missing key, so a missing port or prefer becomes
        // "" rather than null; only a missing or empty host makes the result null.
        String url = obj.optString(HOST);
        String port = obj.optString(PORT);
        String prefer = obj.optString(SERVER_PREFER);
        if (!TextUtils.isEmpty(url)) {
            return new ServerAddress(url, port, prefer);
        }
        return null;
    }

    /**
     * Analysis server data , include Port、ip 、prefer
     */
    public static Map<IpStackType, List<ServerAddress>> getServerAddressesFromResponse(String response) {
        if (S.LOG.showLog()) {
            S.LOG.i("[ServerAddress]getServerAddressesFromResponse , /s response is : " + response);
        }
        // Empty input, unparseable JSON and a missing servers array all return null, while an
        // empty array returns a map holding three empty lists.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject serverObj = null;
        try {
            serverObj = new JSONObject(response);
        } catch (JSONException e) {
            if (S.LOG.showLog()) {
                S.LOG.i("[ServerAddress] getServerAddressesFromResponse parse error : parse server address failed !");
            }
            return null;
        }
        String prefer = serverObj.optString(SERVER_PREFER);

        JSONArray serverList = serverObj.optJSONArray(SERVERS);
        if (serverList == null) {
            return null;
        }
        final int serverCount = serverList.length();
        List<ServerAddress> ipv4ServerAddresses = new ArrayList<>();
        List<ServerAddress> ipv6ServerAddresses = new ArrayList<>();
        List<ServerAddress> allServerAddresses = new ArrayList<>();
        Map<IpStackType, List<ServerAddress>> ipStackTypeListMap = new HashMap<>();
        for (int i = 0; i < serverCount; i++) {
            JSONObject server = serverList.optJSONObject(i);
            String url = server.optString(HOST);
            String port = server.optString(PORT);
            ServerAddress serverAddress = new ServerAddress(url, port, prefer);
            if (IpTypeUtil.isIpv6(url)) {
                ipv6ServerAddresses.add(serverAddress);
            }
            if (IpTypeUtil.isIpv4(url)) {
                ipv4ServerAddresses.add(serverAddress);
            }
            allServerAddresses.add(serverAddress);
        }

        ipStackTypeListMap.put(IpStackType.NETWORK_IPV4, ipv4ServerAddresses);
        ipStackTypeListMap.put(IpStackType.NETWORK_IPV6, ipv6ServerAddresses);
        ipStackTypeListMap.put(IpStackType.NETWORK_IPV4_AND_IPV6, allServerAddresses);
        return ipStackTypeListMap;
    }

    public String getRequestUrl(boolean ipV6Request) {
        if (TextUtils.isEmpty(getUrl())) {
            return null;
        }
        // IPv6 literals are wrapped in brackets so the colon before the port is kept apart from
        // the address colons, e.g. ::1 becomes [::1]:443.
        String serverUrl = ipV6Request ? "[" + getUrl() + "]" : getUrl();
        // The port is fixed at 443 and written back into the field, so after this call getPort
        // returns "443" whatever value was parsed.
        port = "443";
        serverUrl = serverUrl + COLON + port;
        return serverUrl;
    }


    public static final Creator<ServerAddress> CREATOR = new Creator<ServerAddress>() {

        @Override
        public ServerAddress createFromParcel(Parcel in) {
            return new ServerAddress(in);
        }

        @Override
        public ServerAddress[] newArray(int size) {
            return new ServerAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings are read back by position, so this order must match the Parcel
        // constructor exactly.
        dest.writeString(url);
        dest.writeString(port);
        dest.writeString(prefer);
        dest.writeString(networkType);
    }

    protected ServerAddress(Parcel in) {
        url = in.readString();
        port = in.readString();
        prefer = in.readString();
        networkType = in.readString();
    }

}
