/*
 * Retrofit service declaration holding several base host strings and one GET call that sends a
 * word and a key as query parameters to lajifenlei/index, delivering the parsed
 * TXRootBean<Rubbish> as an RxJava Observable.
 */
package com.obtador.tools.net.request;

import com.obtador.tools.db.Bean.TXRootBean;
import com.obtador.tools.db.entity.Rubbish;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Request {

  String HOST = "http://v.juhe.cn/";
  String HOST1 = "http://v.juhe.cn:8080/";
  String HOST2 = "http://apis.juhe.cn/";
  String HOST3 = "http://api.juheapi.com/";
  String HOST3C = "http://203.0.113.10:8080/";
  String HOSTTX = "http://api.tianapi.com/txapi/";//天行数据的域名
  String HOSTXW = "https://www.jsanai.com/api/selfnews/";//第三方

  @GET("lajifenlei/index")
  Observable<TXRootBean<Rubbish>> getRubbish(@Query("word") String word,
      @Query("key") String key);

}
