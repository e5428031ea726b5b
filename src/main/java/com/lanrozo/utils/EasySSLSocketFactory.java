/*
 * Plugs into the Apache HTTP client as a layered socket factory. Every socket comes from one TLS
 * context, built on first use and then reused, whose only trust manager is EasyX509TrustManager.
 * connectSocket opens new connections, while createSocket(Socket, ...) wraps an already connected
 * socket in TLS.
 */
package com.lanrozo.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https sockets for the HTTP client that accept any server certificate (EasyX509TrustManager).
 */
public class EasySSLSocketFactory implements SocketFactory, LayeredSocketFactory {
    /**
     * Created lazily by getSSLContext and kept for the life of this factory.
     */
    private SSLContext sslcontext = null;

    private static SSLContext createEasySSLContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source let the platform choose its defaults.
            context.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);
            return context;
        } catch (Exception e) {
            // Any setup failure becomes an IOException carrying only the message, so the connect
            // call that triggered it fails like a network error.
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSSLContext() throws IOException {
        if (this.sslcontext == null) {
            this.sslcontext = createEasySSLContext();
        }
        return this.sslcontext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        // Both timeouts are in milliseconds and come from the client's HttpParams; a connect
        // timeout of 0 waits without limit.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
        // Binds only when a local address or port was asked for; a negative port becomes 0,
        // letting the system choose one.
        if ((localAddress != null) || (localPort > 0)) {
            sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        sslsock.connect(new InetSocketAddress(host, port), connTimeout);
        sslsock.setSoTimeout(soTimeout);
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket from this factory is TLS.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the class alone, and hashCode agrees, so any two instances compare
        // equal.
        return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }
}
