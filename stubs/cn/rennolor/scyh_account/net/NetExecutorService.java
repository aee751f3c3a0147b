package cn.rennolor.scyh_account.net;

import android.app.Activity;

/**
 * Stand-in for the HTTP executor of the maker's account back end, which can't be had here: every
 * request ends in onException, as when the back end is unreachable.
 */
public class NetExecutorService {
    public interface IHttpRequestCallback {
        void onNetCallback(String strResponse);

        void onException(int code, String msg);
    }

    private static final NetExecutorService instance = new NetExecutorService();

    public static NetExecutorService getInstance(int netCode, Boolean isHttps) {
        return instance;
    }

    public void requestPostAsync(Activity activity, IHttpRequestCallback callback, String url, String body) {
        callback.onException(-1, "no account back end here: " + url);
    }
}
