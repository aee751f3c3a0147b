package com.huawei.secure.mlkit.net.common;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Stand-in for Huawei's secure network library (not served), under its older package name: the
 * same as the ssl package's.
 */
public class SecureX509TrustManager extends com.huawei.secure.mlkit.net.common.ssl.SecureX509TrustManager {
    public SecureX509TrustManager(Context context) throws IOException, NoSuchAlgorithmException,
            CertificateException, KeyStoreException, IllegalAccessException {
        super(context);
    }
}
