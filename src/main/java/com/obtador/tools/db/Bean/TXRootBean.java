package com.obtador.tools.db.Bean;

import java.util.List;

/**
 * The JSON envelope of the classification service: {code, msg, newslist: [...]}; code 200 is a
 * success.
 */
public class TXRootBean<T> {
  private int code;
  private String msg;
  private List<T> newslist;

  public int getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  public List<T> getNewslist() {
    return newslist;
  }
}
