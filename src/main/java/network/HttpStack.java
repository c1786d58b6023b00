/*
 * Carries one NetworkRequest through HTTP transport with HttpURLConnection, in steps that depend
 * on each other. prepare attaches a new HttpTransaction to the request and stores the final URL in
 * it, adding the query string for GET. connect opens a connection to that URL, applies timeouts
 * and the builder's configurator, and stores it on the transaction. shouldRetry reads the response
 * code from that connection, and release closes the streams and disconnects. Failures in prepare
 * and connect report a status code through the ErrorCallback and are then rethrown. For HTTPS,
 * openConnection installs a TLSv1.2 socket factory and, when useCustomTrust is set, a hostname
 * verifier and trust store.
 */
package network;

import method.HttpMethod;
import android.util.Log;
import builder.RequestBuilder;
import core.ErrorCallback;
import app.log.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HttpURLConnection 기반 http/https 전송 스택
 */

public class HttpStack extends BaseHttpStack {

    /**
     * Each check is passed to HttpsURLConnection's default verifier at the moment of the call;
     * openConnection sets this verifier only when useCustomTrust is true.
     */
    protected static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Timeouts in milliseconds (120 s read, 10 s connect), used when getReadTimeout or
     * getConnectTimeout returns a negative value.
     */
    protected int defaultReadTimeout = 120 * 1000;
    protected int defaultConnectTimeout = 10 * 1000;
    /**
     * When this is null, TrustManagerFactory.init falls back to the default trust material.
     */
    private static KeyStore trustStore = null;

    /**
     * openConnection applies hostnameVerifier and applyTrustStore only when this is true.
     */
    private boolean useCustomTrust = false;

    public HttpStack(HttpContext aContext) {
        super(aContext);
        initialize();
    }

    /**
     * Builds a TLS context whose trust managers come from trustStore and sets its socket factory
     * on this one connection; if context creation or init throws, the connection keeps the factory
     * it already had.
     */
    protected static void applyTrustStore(HttpsURLConnection a_connection)
            throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        tmf.init(trustStore);
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), null);
            a_connection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {

        }
        return;
    }

    @Override
    public void prepare(NetworkRequest aNetworkRequest, ErrorCallback aCallback) throws MalformedURLException {
        try {
            // The transaction is attached to the request first, so connect, shouldRetry and
            // release can find it through getTransaction.
            HttpTransaction transaction = new HttpTransaction();
            aNetworkRequest.setTransaction(transaction);

            RequestBuilder builder = aNetworkRequest.getBuilder();

            // URL
            String urlString = builder.getUrl();
            // A null URL returns without a status callback, and the transaction is left with no
            // URL.
            if (urlString == null)
                return;

            if (builder.getMethod() == HttpMethod.GET) {
                String data = buildQuery(builder);
                if (data != null && !data.isEmpty()) {
                    urlString = urlString + "?" + data;
                } else {
                    // A null or empty query leaves the URL with no "?" and only writes a debug
                    // note.
                    DebugLog.debugAt(Log.DEBUG, HttpStack.class.getSimpleName(), "Sending data is Null");
                }
            }

            // new URL throws MalformedURLException on bad input, which the catch below reports as
            // status 0 before rethrowing.
            transaction.setUrl(new URL(urlString));
        } catch (Exception e) {
            if (aCallback != null) {
                DebugLog.debug("DarkAngel", aNetworkRequest.getBuilder().getDescription());
                aCallback.onStatus(0, aNetworkRequest);
            }

            DebugLog.errorAt(0, HttpStack.class.getSimpleName(), "IllegalArgumentException : " + e.getMessage());
            throw e;
        }
    }

    @Override
    public boolean shouldRetry(int aTryIndex, NetworkRequest aNetworkRequest, ErrorCallback aCallback) {
        boolean result = false;
        HttpTransaction transaction = (HttpTransaction) aNetworkRequest.getTransaction();
        RequestBuilder builder = aNetworkRequest.getBuilder();
        int statusCode = 0;
        try {
            // getResponseCode can send the request and block; its IOException is rethrown
            // unchecked through sneakyThrow instead of being counted as a retry.
            statusCode = transaction.getConnection().getResponseCode();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        if (statusCode != HttpURLConnection.HTTP_OK) {
            if (aTryIndex < builder.getMaxRetries()) {
                result = true;
            }
        }
        return (result);
    }

    @Override
    public void release(NetworkRequest aNetworkRequest, ErrorCallback aCallback) {
        HttpTransaction httpTransaction = (HttpTransaction) aNetworkRequest.getTransaction();
        // getInputStream opens the connection's input stream if none is cached yet, so this call
        // can open a stream just before it is closed.
        InputStream in = httpTransaction.getInputStream();
        OutputStream out = httpTransaction.getOutputStream();
        HttpURLConnection conn = httpTransaction.getConnection();
        closeQuietly(in, out, conn);
    }

    /**
     * Closes output, then input, then disconnects; an exception is printed and the steps after it
     * do not run.
     */
    protected void closeQuietly(InputStream a_is, OutputStream a_os, HttpURLConnection a_conn) {
        try {
            if (a_os != null)
                a_os.close();
            if (a_is != null)
                a_is.close();
            if (a_conn != null)
                a_conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connect(NetworkRequest aNetworkRequest, ErrorCallback aCallback) throws IOException {
        try {
            // openConnection이 checked 예외를 unchecked로 던지므로 아래 catch 절을 위해 선언
            if (false) {
                throw new SocketTimeoutException();
            }
            HttpTransaction transaction = (HttpTransaction) aNetworkRequest.getTransaction();
            RequestBuilder builder = aNetworkRequest.getBuilder();
            HttpURLConnection conn = openConnection(transaction.getUrl());
            applyRequestSettings(conn, builder);
            transaction.setConnection(conn);
        } catch (IllegalArgumentException e) {
            if (aCallback != null) {
                DebugLog.debug("DarkAngel", aNetworkRequest.getBuilder().getDescription());
                aCallback.onStatus(0, aNetworkRequest);
            }
            DebugLog.errorAt(0, HttpStack.class.getSimpleName(), "IllegalArgumentException : " + e.getMessage());
            throw e;
        } catch (SocketTimeoutException e) {
            if (aCallback != null) {
                DebugLog.debug("DarkAngel", aNetworkRequest.getBuilder().getDescription());
                aCallback.onStatus(1, aNetworkRequest);
            }
            DebugLog.errorAt(0, HttpStack.class.getSimpleName(), "SocketTimeoutException : " + e.getMessage());
            throw e;
        } catch (IOException e) {
            if (aCallback != null) {
                DebugLog.debug("DarkAngel", aNetworkRequest.getBuilder().getDescription());
                aCallback.onStatus(0, aNetworkRequest);
            }
            DebugLog.errorAt(0, HttpStack.class.getSimpleName(), "IOException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            if (aCallback != null) {
                DebugLog.debug("DarkAngel", aNetworkRequest.getBuilder().getDescription());
                aCallback.onStatus(0, aNetworkRequest);
            }

            DebugLog.errorAt(0, HttpStack.class.getSimpleName(), "Exception : " + e.getMessage());
            throw e;
        }
    }

    /**
     * Chooses HTTPS handling when the lowercased protocol equals "https"; every other scheme takes
     * the plain branch. Any Throwable, checked TLS setup exceptions included, leaves through
     * sneakyThrow, so the method declares no throws clause.
     */
    protected HttpURLConnection openConnection(URL a_url) {
        try {
            HttpURLConnection conn;

            String protocol = a_url.getProtocol().toLowerCase();
            int compare = protocol.compareTo("https");
            if (compare == 0) {

                // TLS 1.2를 지원하도록 기본 소켓 팩토리 지정
                SSLContext sslContext;
                try {
                    sslContext = SSLContext.getInstance("TLSv1.2");
                    // Null arguments make the context use the default key managers, trust managers
                    // and random source.
                    sslContext.init(null, null, null);
                } catch (NoSuchAlgorithmException e) {
                    throw e;
                } catch (KeyManagementException e) {
                    throw e;
                }

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(sslSocketFactory);

                HttpsURLConnection httpsConn = (HttpsURLConnection) a_url.openConnection();

                conn = httpsConn;
                // setDefaultSSLSocketFactory is static, so it changes the default factory for
                // every HttpsURLConnection created after this point in the process.
                HttpsURLConnection.setDefaultSSLSocketFactory(tlsSocketFactory);

                // With custom trust, applyTrustStore sets a socket factory on this connection
                // itself, after the static default has been set.
                if (useCustomTrust) {
                    httpsConn.setHostnameVerifier(hostnameVerifier);
                    try {
                        applyTrustStore(httpsConn);
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }

                DebugLog.infoAt(Log.INFO, HttpStack.class.getSimpleName(), "Create Connection https");
            } else {
                conn = (HttpURLConnection) a_url.openConnection();
                DebugLog.infoAt(Log.INFO, HttpStack.class.getSimpleName(), "Create Connection http");
            }

            return (conn);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected void applyRequestSettings(HttpURLConnection a_conn, RequestBuilder aBuilder) {
        a_conn.setDefaultUseCaches(false);
        // A negative getter value falls back to the default: getReadTimeout() of -1 gives 120000
        // ms.
        a_conn.setReadTimeout(getReadTimeout() < 0 ? defaultReadTimeout : getReadTimeout());
        a_conn.setDoInput(true);
        a_conn.setUseCaches(true);
        a_conn.setConnectTimeout(getConnectTimeout() < 0 ? defaultConnectTimeout : getConnectTimeout());
        // The builder's configurator runs last, so it can override any of the settings above.
        aBuilder.getConnectionConfigurator().configure(a_conn, aBuilder);
    }

    // checked 예외를 선언 없이 그대로 다시 던진다
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the original checked exception propagates
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
