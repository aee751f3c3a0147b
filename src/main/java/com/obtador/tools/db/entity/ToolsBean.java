package com.obtador.tools.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One tool tile. The tool's name (an R.string id) is stored as toolsType and its tab (an
 * R.string.tab_text_N id) as toolsLen, the column names that ToolsDao queries.
 */
@Entity(tableName = "ToolsBean")
public class ToolsBean {
  @PrimaryKey
  @NonNull
  private String id;

  @ColumnInfo(name = "toolsType")
  private int name;

  @ColumnInfo(name = "orderNum")
  private int order;

  @ColumnInfo(name = "toolsLen")
  private int describe;

  private boolean isAdd;

  private boolean isDelete;

  public ToolsBean(@NonNull String id, int name, int order, int describe, boolean isAdd) {
    this.id = id;
    this.name = name;
    this.order = order;
    this.describe = describe;
    this.isAdd = isAdd;
  }

  @NonNull
  public String getId() {
    return id;
  }

  public int getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  public int getDescribe() {
    return describe;
  }

  public boolean isAdd() {
    return isAdd;
  }

  public void setAdd(boolean add) {
    isAdd = add;
  }

  public boolean isDelete() {
    return isDelete;
  }

}
