/*
 * Builds Retrofit clients for three separate HTTP backends that share one OkHttp client with basic
 * logging and a 20-second read timeout. The singleton from getInstance owns that OkHttp client.
 * Each init method builds one backend's Retrofit, with RxJava2 call adapters and Gson conversion,
 * and stores it in a static field. The static getters then create and cache a Request proxy for
 * each backend, so a backend's init method must run before its getter is first called.
 */
package com.obtador.tools.net;

import com.obtador.tools.net.request.Request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkManager {

    /**
     * Shared by all three Retrofit instances, so they use one connection pool and the same
     * interceptor and timeout.
     */
    private final OkHttpClient client;
    private static Retrofit retrofit3c;
    private static Retrofit retrofitTX;
    private static Retrofit retrofitXW;

    private static volatile Request request3c;
    private static volatile Request requestTX;
    private static volatile Request requestXW;

    private static NetWorkManager mInstance;

    /**
     * Double-checked: the outer test skips the lock once the instance exists. The inner test stops
     * two threads that both saw null from each building an instance.
     */
    public static NetWorkManager getInstance(){
        if(mInstance==null){
            synchronized (NetWorkManager.class){
                if(mInstance==null){
                    mInstance = new NetWorkManager();
                }
            }
        }
        return mInstance;
    }

    public NetWorkManager(){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status with timing, not headers or bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
    }

    public void init3c(){
        retrofit3c = new Retrofit.Builder()
                .client(client)
                .baseUrl("http://203.0.113.10:8080/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public void initTX(){
        retrofitTX = new Retrofit.Builder()
                .client(client)
                // The setting tools.tianapi.url points the client at another server, such as a stand-in.
                .baseUrl(System.getProperty("tools.tianapi.url", "http://api.tianapi.com/txapi/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public void initXW(){
        retrofitXW = new Retrofit.Builder()
                .client(client)
                .baseUrl("https://www.news-host.example/api/selfnews/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Once created, the proxy stays in the volatile field and is returned on every later call
     * without locking.
     */
    public static Request getRequest3c() {
        if(request3c == null){
            synchronized(Request.class) {
                request3c = retrofit3c.create(Request.class);
            }
        }
        return request3c ;
    }

    public static Request getRequestTX() {
        if(requestTX == null){
            synchronized(Request.class) {
                requestTX = retrofitTX.create(Request.class);
            }
        }
        return requestTX ;
    }

    public static Request getRequestXW() {
        if(requestXW == null){
            synchronized(Request.class) {
                requestXW = retrofitXW.create(Request.class);
            }
        }
        return requestXW ;
    }
}
