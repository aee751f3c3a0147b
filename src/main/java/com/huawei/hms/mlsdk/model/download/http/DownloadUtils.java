/*
 * Static helpers for model downloads. It builds an OkHttp client with the SecureSSLSocketFactory
 * and SecureX509TrustManager and sends GET or JSON POST requests. It also computes Base64-encoded
 * MD5 digests of a file or of a whole directory tree, deletes a tree, and copies the current zip
 * entry to a file. The directory digest concatenates per-file digests in listing order and hashes
 * that string. The result therefore depends on the order listFiles returns entries in.
 */
package com.huawei.hms.mlsdk.model.download.http;

import android.content.Context;
import android.util.Base64;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.secure.mlkit.net.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.mlkit.net.common.ssl.SecureX509TrustManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 下载工具类
 *
 */
public class DownloadUtils {

    public static OkHttpClient createClient(Context context) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        try {
            // If any of these exceptions is thrown it is only logged, and the builder keeps
            // OkHttp's default SSL settings.
            httpClientBuilder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context), new SecureX509TrustManager(context));
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            SmartLog.e("MLSDK_MODEL_OkHttpClientCreator", e.getMessage());
        } catch (IllegalAccessException e) {
            SmartLog.e("MLSDK_MODEL_OkHttpClientCreator", e.getMessage());
        } catch (KeyManagementException e) {
            SmartLog.e("MLSDK_MODEL_OkHttpClientCreator", e.getMessage());
        }
        // Strict hostname checks are applied whether or not the socket factory above was set.
        // OkHttp does not retry failed connections, so callers must retry themselves.
        httpClientBuilder.hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER).retryOnConnectionFailure(false)
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS);
        return httpClientBuilder.build();
    }

    /**
     * 获取所给路径文件的MD5值。
     *
     * @param file 文件
     * @return MD5值
     */
    public static String getFileMd5(File file) {
        // Returns null for a null or missing path, for a directory, and on any digest or read
        // error.
        if (file == null || !file.isFile()) {
            return null;
        }

        int len = 1024;
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[len];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int numRead;
            while ((numRead = in.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, numRead);
            }
            byte[] result = messageDigest.digest();
            // A 16-byte MD5 digest encodes to 24 characters, plus the newline DEFAULT appends, so
            // the returned string has 24 characters.
            String base64Result = Base64.encodeToString(result, Base64.DEFAULT);
            // 去掉Base64结果末尾的换行符
            return base64Result.substring(0, base64Result.length() - 1);
        } catch (NoSuchAlgorithmException | IOException e) {
            SmartLog.e("MLSDK_MODEL_Md5Base64Utils", "getFileMd5 failed: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SmartLog.e("MLSDK_MODEL_Md5Base64Utils", "getFileMd5 failed " + e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Pre-order walk in which each entry, directories included, is added before its children. A
     * root that cannot be listed yields an immutable empty list; otherwise a new ArrayList is
     * returned.
     */
    public static List<File> listFilesRecursively(File rootDir) {
        List<File> files = new ArrayList<>();

        File[] dirFiles = rootDir.listFiles();
        if (dirFiles == null) {
            return Collections.emptyList();
        }

        for (File file : dirFiles) {
            files.add(file);
            if (file.isDirectory()) {
                files.addAll(listFilesRecursively(file));
            }
        }

        return files;
    }

    /**
     * 获取所给路径文件夹中所有文件的MD5值。
     *
     * @param dir 文件夹
     * @return MD5值
     */
    public static String getDirMd5(File dir) {
        StringBuilder fileMd5Sum = new StringBuilder();

        // Directories are in this list, and getFileMd5 returns null for them, so the text "null"
        // is appended for each directory and for each unreadable file.
        List<File> files = listFilesRecursively(dir);
        for (File file : files) {
            fileMd5Sum.append(getFileMd5(file));
        }

        // A directory with no entries produces an empty string here, so the result is null.
        return getMd5ByString(fileMd5Sum.toString());
    }

    /**
     * MD5 of the UTF-8 bytes, Base64-encoded with the trailing newline removed. Returns null for
     * null or empty input or if MD5 is unavailable.
     */
    private static String getMd5ByString(String originString) {
        String result = null;
        if (originString == null || originString.isEmpty()) {
            return result;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(originString.getBytes(StandardCharsets.UTF_8));
            result = Base64.encodeToString(digest, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            SmartLog.e("MLSDK_MODEL_Md5Base64Utils", "getMd5ByString failed: " + e.getMessage());
            return null;
        }

        if (result == null || result.isEmpty()) {
            return null;
        }

        return result.substring(0, result.length() - 1);
    }

    /**
     * 发送http或者https请求
     *
     * @param client http客户端
     * @param url    请求url
     * @param header 请求header
     * @param body   请求body
     */
    public static Response sendRequest(OkHttpClient client, String url, Map<String, String> header,
                                            String body) throws IOException {
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);

        Headers.Builder headerBuilder = new Headers.Builder();
        // Headers are replaced only for a non-empty map; a null or empty map keeps the builder's
        // defaults.
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
            reqBuilder.headers(headerBuilder.build());
        }
        // A non-null body is sent as a UTF-8 JSON POST and a null body as a GET.
        if (body != null) {
            RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
            reqBuilder.post(rb);
        } else {
            reqBuilder.get();
        }

        Request request = reqBuilder.build();
        Call call = client.newCall(request);
        // execute blocks the calling thread and throws IOException on network failure. The caller
        // owns the returned Response and must close it.
        return call.execute();
    }

    /**
     * Depth-first delete: children are removed before their directory. The first failed delete
     * stops the walk and returns false, leaving the remaining entries in place. A missing path
     * counts as success.
     */
    public static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            return file.delete();
        }
        String[] names = file.list();
        if (names != null) {
            for (String name : names) {
                if (!deleteRecursively(new File(file, name))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies bytes from the stream's current position until read returns -1, which for
     * ZipInputStream is the end of the current entry. The zip stream is left open. Names
     * containing any character other than letters, digits, '_', '/', '-' or '.', or a ".." segment,
     * are refused and nothing is written. A read or write failure is logged and thrown.
     */
    public static void extractFile(ZipInputStream zipInputStream, final String fileName) throws IOException {
        FileOutputStream fo = null;
        BufferedOutputStream destination = null;
        // A null stream is logged and the method returns without throwing.
        if (zipInputStream == null) {
            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "ZipInputStream can not null");
            return;
        }

        if (!Pattern.matches("^[0-9A-Za-z_/\\-.]+$", fileName) || Arrays.asList(fileName.split("/")).contains("..")) {
            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "extractFile untrusted file: " + fileName);
            return;
        }

        try {
            // fileName is opened as given, relative to the process working directory unless it
            // starts with '/', and an existing file is overwritten.
            fo = new FileOutputStream(fileName);
            destination = new BufferedOutputStream(fo);
            int size = 1024;
            byte[] buffer = new byte[size];

            int len;
            while ((len = zipInputStream.read(buffer)) != -1) {
                destination.write(buffer, 0, len);
            }
        } catch (IOException e) {
            SmartLog.e("MLSDK_MODEL_FileFolderUtils", "extractFile failed");
            throw e;
        } finally {
            // destination is closed first so its buffered bytes are flushed into fo. The nested
            // finally then closes fo even if closing the buffer threw.
            try {
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException e) {
                SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
            } finally {
                try {
                    if (fo != null) {
                        fo.close();
                    }
                } catch (IOException e) {
                    SmartLog.e("MLSDK_MODEL_FileFolderUtils", "copyFile close failed: " + e.getMessage());
                }
            }
        }
    }
}
