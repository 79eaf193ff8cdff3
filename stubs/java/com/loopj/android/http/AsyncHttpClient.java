package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for android-async-http's AsyncHttpClient in the form this code calls it: https
 * trusts the certificates of a PKCS12 keystore in the raw resources (password "changeit").
 * Each GET runs on its own thread; the answer reaches the handler on the looper of the thread
 * that called get (the main looper when that thread has none). A status outside 2xx or an I/O
 * error goes to onFailure.
 */
public class AsyncHttpClient {

    private static final String TAG = "AsyncHttpClient";
    private static final String KEYSTORE_PASSWORD = "changeit";
    private static final int TIMEOUT_MS = 10 * 1000;

    private SSLSocketFactory mSSLSocketFactory;

    /**
     * The library has no constructor taking a Context and a keystore resource.
     */
    public AsyncHttpClient(Context context, int keystoreResId) {
        try (InputStream in = context.getResources().openRawResource(keystoreResId)) {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(in, KEYSTORE_PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            mSSLSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // https then relies on the platform's trusted certificates.
            Log.e(TAG, "Unable to load the keystore", e);
        }
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        get(url, null, handler);
    }

    /**
     * The params are added to the query string of the url.
     */
    public void get(String url, RequestParams params, final AsyncHttpResponseHandler handler) {
        String query = (params == null) ? "" : params.toString();
        if (!query.isEmpty()) {
            url += (url.endsWith("?") || url.endsWith("&")) ? query : (url.contains("?") ? "&" : "?") + query;
        }
        final String fullUrl = url;
        Looper looper = Looper.myLooper();
        // The looper comes from the thread that calls get; the library takes it when the response
        // handler is constructed.
        final Handler answerHandler = new Handler(looper != null ? looper : Looper.getMainLooper());

        // A fresh thread per request, without retries; the library runs requests on a shared pool
        // and retries failures.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    if (connection instanceof HttpsURLConnection && mSSLSocketFactory != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLSocketFactory);
                    }
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    try {
                        int status = connection.getResponseCode();
                        if (status >= 200 && status < 300) {
                            body = read(connection.getInputStream());
                        } else {
                            body = read(connection.getErrorStream());
                            // Any status outside 2xx fails here with an IOException; the library
                            // fails only at 300 and above, with an HttpResponseException.
                            error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    error = e;
                }
                deliver(answerHandler, handler, body, error);
            }
        }, TAG).start();
    }

    private static void deliver(Handler answerHandler, final AsyncHttpResponseHandler handler,
                                final String body, final Throwable error) {
        if (handler == null) {
            return;
        }
        answerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.onSuccess(body);
                } else {
                    handler.onFailure(error, body);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
