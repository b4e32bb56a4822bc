/*
 * Loads the server key from the PKCS12 keystore and returns an SSLContext that behaves like the
 * JDK's, except that every SSLEngine it creates is a LenientEngine, while its socket factories
 * come from the JDK context unchanged. Per connection, each engine follows the decrypted stream
 * through request line, headers and Content-Length bodies. Inside a request target it rewrites
 * each byte of ODD to 0xF5 plus its index, leaving a percent sign alone when two hex digits follow
 * it. After a Transfer-Encoding header it stops watching the connection. unmask turns those bytes
 * back when the query is read.
 */
package backend;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.function.BiFunction;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS of the backend stand-in: the key from the PKCS12 keystore named by the system property
 * {@code test.ssl.keystore} (password "changeit"), and an SSLContext whose engines let raw query text through.
 *
 * <p>Why the wrapper: the app appends raw JSON to query strings ({@code ?selectedUser={"uid":"7","levelNo":"3"}}),
 * which Android's HTTP stack sends as is. The JDK's HttpServer parses the request target with java.net.URI and
 * answers 400 "URISyntaxException thrown" before any handler runs. So, in the decrypted request line only, each
 * byte that URI refuses is swapped for a stand-in byte 0xF5..0xFF (bytes that never occur in UTF-8 text), which
 * {@link #unmask} swaps back when the query is parsed. Header lines and bodies pass untouched.
 */
final class Tls {
    /** Bytes java.net.URI refuses in a request target; the i-th one travels as (char) (0xF5 + i). */
    static final String ODD = "\"<>\\^`{|} %";

    private Tls() {}

    static SSLContext context() throws Exception {
        String path = System.getProperty("test.ssl.keystore");
        if (path == null) throw new IllegalStateException("system property test.ssl.keystore is not set (PKCS12 keystore, password changeit)");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext real = SSLContext.getInstance("TLS");
        real.init(kmf.getKeyManagers(), null, null);
        return new SSLContext(new Spi(real), real.getProvider(), real.getProtocol()) {};
    }

    /** Swaps the stand-in bytes of a raw query back to the characters the client sent. */
    static String unmask(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        for (char ch : raw.toCharArray()) sb.append(ch >= 0xF5 && ch <= 0xFF ? ODD.charAt(ch - 0xF5) : ch);
        return sb.toString();
    }

    private static final class Spi extends SSLContextSpi {
        private final SSLContext real;
        Spi(SSLContext real) { this.real = real; }
        @Override protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws java.security.KeyManagementException { real.init(km, tm, sr); }
        @Override protected SSLSocketFactory engineGetSocketFactory() { return real.getSocketFactory(); }
        @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { return real.getServerSocketFactory(); }
        @Override protected SSLEngine engineCreateSSLEngine() { return new LenientEngine(real.createSSLEngine()); }
        @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { return new LenientEngine(real.createSSLEngine(host, port)); }
        @Override protected SSLSessionContext engineGetServerSessionContext() { return real.getServerSessionContext(); }
        @Override protected SSLSessionContext engineGetClientSessionContext() { return real.getClientSessionContext(); }
        @Override protected SSLParameters engineGetDefaultSSLParameters() { return real.getDefaultSSLParameters(); }
        @Override protected SSLParameters engineGetSupportedSSLParameters() { return real.getSupportedSSLParameters(); }
    }

    /** Delegates everything; watches the plaintext stream to find request lines (Content-Length skips bodies). */
    private static final class LenientEngine extends SSLEngine {
        private static final int LINE = 0, HEADERS = 1, BODY = 2, RAW = 3;
        private final SSLEngine e;
        private int state = LINE;
        private long bodyLeft;
        private final StringBuilder header = new StringBuilder();

        LenientEngine(SSLEngine e) { super(e.getPeerHost(), e.getPeerPort()); this.e = e; }

        /**
         * A JDK SSLEngine's unwrap only decrypts into dsts, but this one then rewrites, in place,
         * the bytes that call added to each buffer, from its position before the call to its
         * position after.
         */
        @Override public SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts, int off, int len) throws SSLException {
            int[] from = new int[len];
            for (int i = 0; i < len; i++) from[i] = dsts[off + i].position();
            SSLEngineResult r = e.unwrap(src, dsts, off, len);
            for (int i = 0; i < len; i++) scan(dsts[off + i], from[i], dsts[off + i].position());
            return r;
        }

        private void scan(ByteBuffer b, int p, int end) {
            while (p < end) {
                if (state == RAW) return;
                if (state == BODY) {
                    int n = (int) Math.min(bodyLeft, end - p);
                    p += n;
                    bodyLeft -= n;
                    if (bodyLeft == 0) state = LINE;
                } else if (state == LINE) {
                    int nl = p;
                    while (nl < end && b.get(nl) != '\n') nl++;
                    boolean whole = nl < end && header.length() == 0;   // the line starts and ends in this chunk
                    int first = -1, last = -1;
                    if (whole) for (int i = p; i < nl; i++) if (b.get(i) == ' ') { if (first < 0) first = i; last = i; }
                    for (int i = p; i < nl; i++) {
                        byte c = b.get(i);
                        boolean inTarget = !whole || (i > first && i < last);
                        if (c == ' ' && !whole) continue;
                        if (inTarget && ODD.indexOf(c) >= 0 && !(c == '%' && i + 2 < nl && hex(b.get(i + 1)) && hex(b.get(i + 2))))
                            b.put(i, (byte) (0xF5 + ODD.indexOf(c)));
                    }
                    if (nl == end) { header.append('x'); return; }            // line goes on in the next chunk
                    boolean blank = nl - p <= 1 && header.length() == 0;     // a CRLF before a request
                    header.setLength(0);
                    p = nl + 1;
                    if (!blank) state = HEADERS;
                } else {
                    byte c = b.get(p++);
                    if (c != '\n') { header.append((char) (c & 0xFF)); continue; }
                    String h = header.toString().trim().toLowerCase(Locale.ROOT);
                    header.setLength(0);
                    if (h.startsWith("content-length:")) bodyLeft = Long.parseLong(h.substring(15).trim());
                    else if (h.startsWith("transfer-encoding:")) bodyLeft = -1;   // chunked: stop watching this connection
                    else if (h.isEmpty()) { state = bodyLeft < 0 ? RAW : bodyLeft > 0 ? BODY : LINE; if (state != BODY) bodyLeft = 0; }
                }
            }
        }

        private static boolean hex(byte c) { return Character.digit(c, 16) >= 0; }

        @Override public SSLEngineResult wrap(ByteBuffer[] srcs, int off, int len, ByteBuffer dst) throws SSLException { return e.wrap(srcs, off, len, dst); }
        @Override public Runnable getDelegatedTask() { return e.getDelegatedTask(); }
        @Override public void closeInbound() throws SSLException { e.closeInbound(); }
        @Override public boolean isInboundDone() { return e.isInboundDone(); }
        @Override public void closeOutbound() { e.closeOutbound(); }
        @Override public boolean isOutboundDone() { return e.isOutboundDone(); }
        @Override public String[] getSupportedCipherSuites() { return e.getSupportedCipherSuites(); }
        @Override public String[] getEnabledCipherSuites() { return e.getEnabledCipherSuites(); }
        @Override public void setEnabledCipherSuites(String[] s) { e.setEnabledCipherSuites(s); }
        @Override public String[] getSupportedProtocols() { return e.getSupportedProtocols(); }
        @Override public String[] getEnabledProtocols() { return e.getEnabledProtocols(); }
        @Override public void setEnabledProtocols(String[] s) { e.setEnabledProtocols(s); }
        @Override public SSLSession getSession() { return e.getSession(); }
        @Override public SSLSession getHandshakeSession() { return e.getHandshakeSession(); }
        @Override public void beginHandshake() throws SSLException { e.beginHandshake(); }
        @Override public SSLEngineResult.HandshakeStatus getHandshakeStatus() { return e.getHandshakeStatus(); }
        @Override public void setUseClientMode(boolean b) { e.setUseClientMode(b); }
        @Override public boolean getUseClientMode() { return e.getUseClientMode(); }
        @Override public void setNeedClientAuth(boolean b) { e.setNeedClientAuth(b); }
        @Override public boolean getNeedClientAuth() { return e.getNeedClientAuth(); }
        @Override public void setWantClientAuth(boolean b) { e.setWantClientAuth(b); }
        @Override public boolean getWantClientAuth() { return e.getWantClientAuth(); }
        @Override public void setEnableSessionCreation(boolean b) { e.setEnableSessionCreation(b); }
        @Override public boolean getEnableSessionCreation() { return e.getEnableSessionCreation(); }
        @Override public SSLParameters getSSLParameters() { return e.getSSLParameters(); }
        @Override public void setSSLParameters(SSLParameters p) { e.setSSLParameters(p); }
        @Override public String getApplicationProtocol() { return e.getApplicationProtocol(); }
        @Override public String getHandshakeApplicationProtocol() { return e.getHandshakeApplicationProtocol(); }
        @Override public void setHandshakeApplicationProtocolSelector(BiFunction<SSLEngine, java.util.List<String>, String> s) { e.setHandshakeApplicationProtocolSelector(s); }
        @Override public BiFunction<SSLEngine, java.util.List<String>, String> getHandshakeApplicationProtocolSelector() { return e.getHandshakeApplicationProtocolSelector(); }
    }
}
