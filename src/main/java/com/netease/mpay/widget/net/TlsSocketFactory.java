/*
 * Wraps the platform's default SSL socket factory for one HttpsURLConnection. Every socket it
 * makes is passed through withHost, which sets the TLS server name to the connection's Host
 * request header when that header is set. The cipher suite lists come unchanged from the default
 * factory.
 */
package com.netease.mpay.widget.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.util.Collections;

/**
 * TLS sockets for a connection made to an address: the handshake names the real host (from the
 * connection's Host header) so the server picks the right certificate.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection connection;
    /**
     * The default factory as it is when this object is made; all sockets and cipher lists come
     * from it.
     */
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TlsSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    /**
     * When no Host header is set, or the socket is not an SSLSocket, the socket is returned as it
     * is.
     */
    private Socket withHost(Socket socket) {
        String host = connection.getRequestProperty("host");
        if (host != null && socket instanceof SSLSocket) {
            SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
            // Replaces any server names already on the socket with just the Host header value.
            parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
            ((SSLSocket) socket).setSSLParameters(parameters);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // For a socket layered over an open connection, the Host header value, when set, is given
        // to the default factory in place of the host the connection was opened to.
        String realHost = connection.getRequestProperty("host");
        return withHost(base.createSocket(s, realHost != null ? realHost : host, port, autoClose));
    }

    /**
     * The other overloads pass their arguments unchanged and only add the server name.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withHost(base.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withHost(base.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withHost(base.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return withHost(base.createSocket(address, port, localAddress, localPort));
    }
}
