/*
 * An Apache DefaultHttpClient whose connection manager comes from createClientConnectionManager.
 * That manager sends plain http on port 80 and https on port 443, and checks https servers against
 * the keystore bundled as a raw resource. The context is needed only there, to open that resource.
 * It is set in the constructor, and the superclass builds the manager only when it is first used,
 * so the context is available by then.
 */
package com.zenlenor.pushlibrary.utils;

import android.content.Context;

import com.zenlenor.pushlibrary.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * An http client that trusts the push server through the certificate of the bundled keystore
 * (R.raw.mykeystore, PKCS12).
 */
public class MyHttpClient extends DefaultHttpClient {

	private static final String KEYSTORE_PASSWORD = "changeit";

	private final Context context;

	public MyHttpClient(Context context) {
		this.context = context;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), 443));
		// ThreadSafeClientConnManager lets several threads share the client.
		// Services.callPushServer shuts the manager down after one request, so each client there
		// serves a single call.
		return new ThreadSafeClientConnManager(getParams(), registry);
	}

	private SSLSocketFactory newSslSocketFactory() {
		// Any failure here, whether a missing resource, the wrong format or a wrong password,
		// becomes an IllegalStateException. A bad keystore therefore stops the first https
		// request; there is no fallback to another trust source.
		try {
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			InputStream in = context.getResources().openRawResource(R.raw.mykeystore);
			try {
				trusted.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			return new SSLSocketFactory(trusted);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load the trusted keystore", e);
		}
	}
}
