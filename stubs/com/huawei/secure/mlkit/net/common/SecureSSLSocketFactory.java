package com.huawei.secure.mlkit.net.common;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for Huawei's secure network library (not served), under its older package name: the
 * same as the ssl package's.
 */
public final class SecureSSLSocketFactory {
    public static final HostnameVerifier STRICT_HOSTNAME_VERIFIER =
            com.huawei.secure.mlkit.net.common.ssl.SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

    public static SSLSocketFactory getInstance(Context context) throws IOException, NoSuchAlgorithmException,
            CertificateException, KeyStoreException, IllegalAccessException, KeyManagementException {
        return com.huawei.secure.mlkit.net.common.ssl.SecureSSLSocketFactory.getInstance(context);
    }
}
