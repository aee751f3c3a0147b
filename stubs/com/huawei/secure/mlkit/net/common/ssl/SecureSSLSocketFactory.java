package com.huawei.secure.mlkit.net.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for Huawei's secure network library (not served): hands on to the platform's TLS, its
 * trust store and its hostname check.
 */
public final class SecureSSLSocketFactory {
    public static final HostnameVerifier STRICT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Each call builds a new platform-default TLS factory, unlike Huawei's library, which hands
     * out one cached factory.
     */
    public static SSLSocketFactory getInstance(Context context) throws IOException, NoSuchAlgorithmException,
            CertificateException, KeyStoreException, IllegalAccessException, KeyManagementException {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new SecureX509TrustManager(context)}, null);
        return tls.getSocketFactory();
    }
}
