/*
 * getInstance builds the Room database file calender_tool.db once and hands the same instance to
 * every caller, who reach the tables through toolsDao and rubbishDao.
 */
package com.obtador.tools.db.entity;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.obtador.tools.db.dao.RubbishDao;
import com.obtador.tools.db.dao.ToolsDao;

/**
 * The app's database: the tools table of the main screen and the garbage classification cache.
 */
@Database(entities = {ToolsBean.class, Rubbish.class}, version = 1, exportSchema = false)
public abstract class CalenderToolDatabase extends RoomDatabase {
  // volatile so a thread passing the unlocked null check sees a fully built database.
  private static volatile CalenderToolDatabase instance;

  public static CalenderToolDatabase getInstance(Context context) {
    if (instance == null) {
      synchronized (CalenderToolDatabase.class) {
        if (instance == null) {
          // The application context is kept rather than the caller's, since the database outlives
          // any activity.
          instance = Room.databaseBuilder(context.getApplicationContext(),
              CalenderToolDatabase.class, "calender_tool.db").build();
        }
      }
    }
    return instance;
  }

  public abstract ToolsDao toolsDao();

  public abstract RubbishDao rubbishDao();
}
