package com.obtador.tools.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One item of the garbage classification: stored in the Rubbish table and also the element type of
 * the classification service's answer. type is the kind of garbage.
 */
@Entity(tableName = "Rubbish")
public class Rubbish {
  @PrimaryKey
  @NonNull
  private String name = "";
  private int type;
  private int aipre;
  private String explain;
  private String contain;
  private String tip;

  @NonNull
  public String getName() {
    return name;
  }

  public void setName(@NonNull String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getAipre() {
    return aipre;
  }

  public void setAipre(int aipre) {
    this.aipre = aipre;
  }

  public String getExplain() {
    return explain;
  }

  public void setExplain(String explain) {
    this.explain = explain;
  }

  public String getContain() {
    return contain;
  }

  public void setContain(String contain) {
    this.contain = contain;
  }

  public String getTip() {
    return tip;
  }

  public void setTip(String tip) {
    this.tip = tip;
  }
}
