/*
 * Declares reactive access to the Rubbish table: a replacing batch insert, a full wipe, and a
 * substring search by name.
 */
package com.obtador.tools.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obtador.tools.db.entity.Rubbish;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface RubbishDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(List<Rubbish> rubbishs);

    @Query("DELETE FROM rubbish")
    Completable deleteAll();

    /**
     * Characters such as % and _ inside the argument still act as LIKE wildcards.
     */
    @Query("SELECT * FROM Rubbish WHERE name LIKE '%'||:name||'%'")
    Single<List<Rubbish>> getData(String name);
}
