/*
 * SSLSocketFactory decorator that limits each socket it creates to TLSv1.2. Each createSocket
 * overload forwards to the wrapped factory and passes the result through enableProtocols.
 * Cipher-suite queries are answered by the delegate unchanged.
 */
package com.teldaren.app.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {
  /**
   * setEnabledProtocols replaces the socket's whole enabled list, so after the call only TLSv1.2
   * remains enabled.
   */
  private static final String[] TLS_PROTOCOLS = { "TLSv1.2" };

  final SSLSocketFactory delegate;

  public Tls12SocketFactory(SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  /**
   * Sockets that are not SSLSockets are returned untouched.
   */
  private static Socket enableProtocols(Socket socket) {
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
    }
    return socket;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
      throws IOException {
    // The layered overload wraps the existing socket s; autoClose decides whether closing the SSL
    // socket also closes s.
    return enableProtocols(delegate.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return enableProtocols(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
      throws IOException {
    return enableProtocols(
        delegate.createSocket(host, port, localHost, localPort));
  }
  
  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return enableProtocols(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
      throws IOException {
    return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
  }
}
