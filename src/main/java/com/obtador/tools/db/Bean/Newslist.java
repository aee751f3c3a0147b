/*
 * Plain mutable holder for nine text values, each reachable only through its own getter and setter
 * pair. There is no constructor, validation or defaulting, so every property starts as null, and a
 * getter returns exactly what the last setter stored, null included.
 */
package com.obtador.tools.db.Bean;

/**
 * Callers fill an instance field by field; nothing ties the properties to each other, so any
 * subset may be left unset.
 */
public class Newslist {
  private String name;
  private String nameimg;
  private String day;
  private String yuanyin;
  private String shiju;
  private String jieshao;
  private String xishu;
  private String meishi;
  private String yiji;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setNameimg(String nameimg) {
    this.nameimg = nameimg;
  }

  public String getNameimg() {
    return this.nameimg;
  }

  public void setDay(String day) {
    this.day = day;
  }

  public String getDay() {
    return this.day;
  }

  public void setYuanyin(String yuanyin) {
    this.yuanyin = yuanyin;
  }

  public String getYuanyin() {
    return this.yuanyin;
  }

  public void setShiju(String shiju) {
    this.shiju = shiju;
  }

  public String getShiju() {
    return this.shiju;
  }

  public void setJieshao(String jieshao) {
    this.jieshao = jieshao;
  }

  public String getJieshao() {
    return this.jieshao;
  }

  public void setXishu(String xishu) {
    this.xishu = xishu;
  }

  public String getXishu() {
    return this.xishu;
  }

  public void setMeishi(String meishi) {
    this.meishi = meishi;
  }

  public String getMeishi() {
    return this.meishi;
  }

  public void setYiji(String yiji) {
    this.yiji = yiji;
  }

  public String getYiji() {
    return this.yiji;
  }
}
