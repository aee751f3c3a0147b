/*
 * Builds RestClient objects backed by Retrofit. createRestClient resolves the base URL, falling
 * back to the first configured ML service URL, and pairs it with a plain-string converter and a
 * fresh OkHttp client. That client uses the SDK's SSL socket factory, a strict hostname verifier
 * and 20-second timeouts. All settings come from the ApplicationSettings created in the
 * constructor.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import android.content.Context;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLApplicationSetting;
import com.huawei.secure.mlkit.net.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.mlkit.net.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

abstract public class AbstractRestClientProvider implements RestClientProvider {
    /**
     * Built once per provider from the MLApplication; URL lookup and HTTP client setup both read
     * from it, and subclasses can reach it too.
     */
    protected ApplicationSettings appSettings;

    public AbstractRestClientProvider(MLApplication application) {
        appSettings = new ApplicationSettings(application);
    }

    /**
     * Returns the first entry of the configured ML service URLs, so a two-entry list yields its
     * first entry. With no setting, a null list or an empty list, it returns the placeholder
     * string unchanged.
     */
    private String getDefaultServiceUrl() {
        String defaultUrl = "Unkonwn";

        MLApplicationSetting mlApplicationSetting = appSettings.getApplicationSetting();
        if (mlApplicationSetting != null) {
            List<String> urls = mlApplicationSetting.getMLServiceUrls();
            if(urls != null && !urls.isEmpty()) {
                defaultUrl = urls.get(0);
            }
        }

        return defaultUrl;
    }

    /**
     * A new OkHttpClient is built on every call, so each RestClient gets its own client and
     * connection pool.
     */
    private OkHttpClient createHttpClient() {
        Context context = appSettings.getContext();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Any of the six checked exceptions from building the socket factory or trust manager is
        // logged by its message and not rethrown. The builder then goes on to the hostname and
        // timeout settings.
        try {
            httpClientBuilder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context),
                    new SecureX509TrustManager(context));
        } catch (IOException e) {
            SmartLog.e("AbstractRestClientProvider", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            SmartLog.e("AbstractRestClientProvider", e.getMessage());
        } catch (CertificateException e) {
            SmartLog.e("AbstractRestClientProvider", e.getMessage());
        } catch (KeyStoreException e) {
            SmartLog.e("AbstractRestClientProvider", e.getMessage());
        } catch (IllegalAccessException e) {
            SmartLog.e("AbstractRestClientProvider", e.getMessage());
        } catch (KeyManagementException e) {
            SmartLog.e("AbstractRestClientProvider", e.getMessage());
        }
        httpClientBuilder.hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        httpClientBuilder.connectTimeout(20, TimeUnit.SECONDS)
                .callTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        return httpClientBuilder.build();
    }

    /**
     * A null or empty server falls back to getDefaultServiceUrl. RuntimeExceptions, such as
     * Retrofit rejecting a base URL it can't parse, reach the caller. Any other exception is
     * logged and yields null, so callers must check the result.
     */
    public RestClient createRestClient(String remoteServer) {
        try {
            if(remoteServer == null || "".equals(remoteServer)) {
                remoteServer = getDefaultServiceUrl();
            }

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(remoteServer)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(createHttpClient())
                    .build();
            return new RestClient(retrofit);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            SmartLog.e("AbstractRestClientProvider", "Failure to get rest client", e);
            return null;
        }
    }
}
