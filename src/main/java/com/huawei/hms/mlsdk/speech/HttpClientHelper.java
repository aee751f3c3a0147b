/*
 * Sends the requests for cloud synthesis and speaker queries to server URLs obtained from
 * GrsUtils, with a shared set of headers on each request. executeRequest posts synchronously and
 * fails over across the URL list until one returns HTTP 200. It records failure kinds in a
 * NetworkResult as codes 1 to 4. requestSpeaker and requestOfflineSpeaker use only the first URL
 * and deliver their result asynchronously to an OkHttp Callback. Callers reach the shared instance
 * through InstanceHolder.INSTANCE and get a new client from createHttpClient for each request.
 */
package com.huawei.hms.mlsdk.speech;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.google.gson.Gson;
import com.huawei.hms.ml.grs.CountryCodeHelper;
import com.huawei.hms.ml.grs.GrsUtils;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLApplicationSetting;
import com.huawei.hms.mlsdk.tts.download.data.ModelQueryRequest;
import com.huawei.secure.mlkit.net.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.mlkit.net.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClientHelper {
    /**
     * The argument is not stored, and InstanceHolder passes null.
     */
    public HttpClientHelper(SynthesisPlaceholder synthesisHolder) {

    }

    /**
     * Sends an asynchronous GET request to the first GRS server
     * 
     * @param client Http client
     * @param path   Service path
     * @param callback Receives the response of the request
     */
    public void requestSpeaker(OkHttpClient client, String path, Callback callback) {
        // Only the first server is tried, and there is no failover. An empty list makes get(0)
        // throw IndexOutOfBoundsException.
        List<String> grsServerUrlList = GrsUtils.getUrls(MLApplication.getInstance()
            .getAppContext(), false);
        TtsLog.logMasked("HttpUtils", "requestSpeaker GRS:[" + grsServerUrlList.size() + "]" + 
                grsServerUrlList, true);
        String domian = normalizeUrl(grsServerUrlList.get(0) + path);
        Request.Builder builder = new Request.Builder();
        builder.url(domian);
        TtsLog.logInfo("HttpUtils", "requestSpeaker domian: " + domian);

        /* Add the common headers */
        Headers.Builder headerBuilder = new Headers.Builder();
        // commonHeaders() is rebuilt on every call, so each request carries a fresh X-Request-ID.
        for (Map.Entry<String, String> entry : commonHeaders().entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue());
        }
        builder.headers(headerBuilder.build());
        builder.get();

        /* Send the request asynchronously */
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * Each call builds a new client. CloudSynthesizer creates one per request, so cancelAll stops
     * only that request.
     */
    public OkHttpClient createHttpClient() {
        Context context = MLApplication.getInstance()
            .getAppContext();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // If any of these exceptions occurs, it is only logged, and the builder keeps OkHttp's
        // default SSL socket factory.
        try {
            builder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context),
                new SecureX509TrustManager(context));
        } catch(IOException e) {
            TtsLog.logError("HttpUtils", e.getMessage());
        } catch(NoSuchAlgorithmException e) {
            TtsLog.logError("HttpUtils", e.getMessage());
        } catch(CertificateException e) {
            TtsLog.logError("HttpUtils", e.getMessage());
        } catch(KeyStoreException e) {
            TtsLog.logError("HttpUtils", e.getMessage());
        } catch(IllegalAccessException e) {
            TtsLog.logError("HttpUtils", e.getMessage());
        } catch(KeyManagementException e) {
            TtsLog.logError("HttpUtils", e.getMessage());
        }

        // 10 * 360 gives 3600 seconds, one hour, for connect, read and whole-call timeouts. The
        // pool keeps at most 5 idle connections, each for 1 second.
        builder.hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
            .connectTimeout(10 * 360, TimeUnit.SECONDS)
            .callTimeout(10 * 360, TimeUnit.SECONDS)
            .readTimeout(10 * 360, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));

        return builder.build();
    }

    /**
     * Posts a JSON model query for the given model name to the first server and returns at once.
     * The response goes to the callback on OkHttp's thread.
     */
    public void requestOfflineSpeaker(String modelName, OkHttpClient client, String path, Callback callback) {
        List<String> grsServerUrlList = GrsUtils.getUrls(MLApplication.getInstance()
            .getAppContext(), false);
        TtsLog.logMasked("HttpUtils", "requestOfflineSpeaker GRS:[" + grsServerUrlList.size() + "]" +
                grsServerUrlList, true);
        String domian = normalizeUrl(grsServerUrlList.get(0) + path);
        TtsLog.logDebug("HttpUtils", "query address is " + domian);

        String cpuType = CpuInfo.getCpuType();
        int level;
        // The split gives four parts ("2", "0", "5", "300"), so the length check passes and level
        // is 2.
        String[] version = "2.0.5.300".split("\\.");
        if (version.length < 3) {
            level = -1;
        } else {
            TtsLog.logInfo("HttpUtils", "getModelLevel: " + version[0]);
            level = Integer.parseInt(version[0]);
        }

        ModelQueryRequest modelQueryRequest = new ModelQueryRequest("", modelName, cpuType, level, 1);
        Gson gson = new Gson();
        String modelQueryRequestJson = gson.toJson(modelQueryRequest);
        Request request = this.<ModelQueryRequest>buildPostRequest(domian, modelQueryRequestJson);
        client.newCall(request).enqueue(callback);
    }

    /**
     * Tries each server URL in order until one answers HTTP 200. The result's response is the last
     * reply received, which may be a non-200 one. It is null only if no server replied at all.
     * errorCode and errorMessage keep only the latest failure. Callers check response before
     * errorCode and must close it.
     */
    public NetworkResult executeRequest(OkHttpClient client, String path, String jsonRequest) {
        Response response = null;
        boolean ifHttp200 = false;
        NetworkResult result = new NetworkResult();
        List<String> grsServerUrlList = GrsUtils.getUrls(MLApplication.getInstance()
            .getAppContext(), false);
        // Logs every candidate URL before any attempt.
        for (String tmpUrl : grsServerUrlList) {
            String url = normalizeUrl(tmpUrl + path);
            TtsLog.logInfo("HttpUtils", "grsServerUrlList: " + url);
        }

        // Each failed attempt moves to the next URL, except for the two cases that break below.
        for (String grsServerUrl : grsServerUrlList) {
            String domian = normalizeUrl(grsServerUrl + path);
            TtsLog.logInfo("HttpUtils", "Target domian: " + domian);
            Request request = this.<TtsRequest>buildPostRequest(domian, jsonRequest);
            try {
                Response previous = response;
                response = client.newCall(request).execute();
                // An earlier non-200 reply is closed once a later server has answered.
                if (previous != null) {
                    previous.close();
                }
                if (response != null) {
                    TtsLog.logInfo("HttpUtils", "Response code: " + response.code());
                    ifHttp200 = response.code() == 200;
                }
                // Only status 200 stops the loop. Any other status moves on to the next server,
                // and that reply is closed once a later one arrives.
                if (ifHttp200) {
                    break;
                }
            } catch(IOException e) {
                TtsLog.logError("HttpUtils", "Got response failed" + ":" + e.getClass().getSimpleName() +
                        ";reasons:" + e.getMessage() + ";cause:" + e.getCause());

                /* Check if the network is available */
                boolean isAvaliable = false;
                // Connectivity is checked only after a failure, to separate an offline device from
                // a failing server.
                Context context = MLApplication.getInstance().getAppContext();
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                        && activeNetworkInfo.isConnected()) {
                        isAvaliable = true;
                    }
                }

                // Without an active connected network, the remaining servers are not tried and
                // code 3 is returned.
                if (!isAvaliable) {
                    result.errorCode = 3;
                    break;
                } else if (e instanceof SocketException) {
                    // A SocketException stops the failover without changing errorCode. With no
                    // earlier failure it stays 0, which the caller treats as no response.
                    break;
                } else if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    // A timeout wrapped as the cause records code 4 and tries the next server.
                    result.errorCode = 4;
                    continue;
                } else {
                    // Any other I/O failure records code 1, with the exception's class name as the
                    // message.
                    result.errorCode = 1;
                    result.errorMessage = "Got response failed" + ":" + e.getClass().getSimpleName();
                    continue;
                }
            } catch(IllegalStateException e) {
                TtsLog.logError("HttpUtils", "The call has already been executed" + ":" + e.getMessage());
                // execute throws IllegalStateException for a call that has already run. It is
                // recorded as code 2, and the next server is tried.
                result.errorCode = 2;
                result.errorMessage = "The call has already been executed!";
                continue;
            }
        }
        result.response = response;
        return result;
    }

    /**
     * Builds a POST to the given URL with the common headers and the JSON text as a UTF-8 body.
     */
    public final <T> Request buildPostRequest(String domian, String jsonRequest) {
        final Request.Builder builder = new Request.Builder();
        builder.url(domian);

        final Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : commonHeaders().entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue());
        }
        builder.headers(headerBuilder.build());
        TtsLog.logDebug("HttpUtils", "Request is " + jsonRequest);
        builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            jsonRequest));
        return builder.build();
    }

    // Cancels all queued and running calls of the client
    public void cancelAll(OkHttpClient client) {
        // A null client is ignored.
        if (client != null) {
            client.dispatcher()
                .cancelAll();
        }
    }

    public static String normalizeUrl(String url) {
        String tmpUrl = url.trim();
        if (!tmpUrl.startsWith("http://") && !tmpUrl.startsWith("https://")) {
            tmpUrl = "https://" + tmpUrl;
        }
        String tmp;
        int i = tmpUrl.indexOf("//");
        // Repeated slashes after the scheme are merged into one
        tmp = tmpUrl.substring(0, i) + "//" + tmpUrl.substring(i + 2).replaceAll("/+", "/");
        return tmp;
    }

    /**
     * Builds a new header map on each call. The app setting comes from MLApplication, or is read
     * from resources when none is set. The isHmsCore header is added only when the first service
     * answering the intent below belongs to a system app.
     */
    public final Map<String, String> commonHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        Context appContext = MLApplication.getInstance().getAppContext();
        MLApplicationSetting appSetting = MLApplication.getInstance().getAppSetting() != null ? MLApplication.getInstance().getAppSetting() : MLApplicationSetting.fromResource(appContext);
        // A random UUID per call gives each request its own X-Request-ID.
        UUID uuid = UUID.randomUUID();

        boolean isHMSCall = false;
        Pair<String, ResolveInfo> pair = null;
        // Only the first resolved service is used, and the loop breaks right after it. An empty
        // list leaves pair null and isHMSCall false.
        List<ResolveInfo> list = MLApplication.getInstance().getAppContext().getPackageManager().queryIntentServices(new Intent("com.huawei.hms.core.aidlservice"), 128);
        if (list.size() != 0) {
          for (ResolveInfo resolveInfo : list) {
            pair = new Pair<String, ResolveInfo>(resolveInfo.serviceInfo.applicationInfo.packageName, resolveInfo);
            break;
          } 
        } 

        if (pair != null) {
            String packageName = pair.first;
            Context context = MLApplication.getInstance().getAppContext();
            if (context == null) {
                TtsLog.logError("HmsAdapter", "Context not initialized");
                isHMSCall = false;
            } else {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    // True only when the package carries ApplicationInfo.FLAG_SYSTEM. A missing
                    // package or any other exception leaves it false.
                    isHMSCall = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                } catch (Exception e) {
                    TtsLog.logWarning("HmsAdapter", "isPackageInternal Exception e: " + e);
                    isHMSCall = false;
                }
            }
        } else {
            isHMSCall = false;
        }
        if (isHMSCall) {
            TtsLog.logInfo("HttpUtils", "Request from HMS Core!");
            headers.put("isHmsCore", "1");
        }

        headers.put("Content-Type", "application/json");
        headers.put("X-Request-ID", String.valueOf(uuid));
        headers.put("X-User-Agent", "X-User-Agent");
        headers.put("appId", appSetting.getAppId());
        headers.put("HMS-APPLICATION-ID", appSetting.getAppId());
        headers.put("X-Package-Name", appSetting.getPackageName());
        headers.put("X-Country-Code", CountryCodeHelper.getInstance().prepare(appContext, false).getCountryCode());
        headers.put("supplierId", "supplierId");
        headers.put("accept", "application/json");
        headers.put("certFingerprint", appSetting.getCertFingerprint());
        headers.put("Authorization", "Bearer " + MLApplication.getInstance().getAuthorizationToken());
        headers.put("X-Mlkit-Version", "2.0.5.300");

        return headers;
    }

    /**
     * The holder class is initialized on first access to INSTANCE, so the single instance is
     * created lazily and the JVM's class initialization makes this thread-safe.
     */
    static class InstanceHolder {
        public static final HttpClientHelper INSTANCE = new HttpClientHelper(null);
    }
}
