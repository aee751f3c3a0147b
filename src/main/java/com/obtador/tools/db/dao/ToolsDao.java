/*
 * Declares reactive queries and inserts for ToolsBean rows. Every query skips rows whose isDelete
 * is not 0, and as Room Observables the queries emit again when the table changes.
 */
package com.obtador.tools.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obtador.tools.db.entity.ToolsBean;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

@Dao
public interface ToolsDao {
    /**
     * Uses the default abort strategy, so a key conflict fails the Completable, unlike insertOne,
     * which replaces.
     */
    @Insert
    Completable insert(List<ToolsBean> toolsBeans);

    @Query("SELECT * From ToolsBean WHERE toolsType =:type AND isDelete = 0 ORDER BY orderNum")
    Observable<List<ToolsBean>> getDataByName(int type);

    @Query("SELECT * From ToolsBean WHERE toolsLen =:describe AND isDelete = 0  ORDER BY orderNum")
    Observable<List<ToolsBean>> getDataByDescribe(int describe);


    @Query("SELECT * From ToolsBean WHERE isAdd = 1 AND isDelete = 0 ORDER BY orderNum")
    Observable<List<ToolsBean>> getAddData();

    /**
     * Ordered by toolsType rather than orderNum, unlike the other queries.
     */
    @Query("SELECT * From ToolsBean WHERE isAdd = 0 AND isDelete = 0 ORDER BY toolsType")
    Observable<List<ToolsBean>> getNotAddData();

    @Query("SELECT * From ToolsBean WHERE isDelete = 0 ORDER BY orderNum")
    Observable<List<ToolsBean>> getData();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertOne(ToolsBean toolsBean);
}
