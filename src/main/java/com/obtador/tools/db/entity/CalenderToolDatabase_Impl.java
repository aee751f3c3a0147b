/*
 * createOpenHelper gives the open helper a version 1 delegate that creates or drops both tables
 * and starts invalidation tracking on open. The tracker watches the same two tables, which lets
 * the Observables of ToolsDao_Impl query again after writes. Each DAO is made on first request and
 * then reused, and clearAllTables empties both tables in one transaction.
 */
package com.obtador.tools.db.entity;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obtador.tools.db.dao.RubbishDao;
import com.obtador.tools.db.dao.RubbishDao_Impl;
import com.obtador.tools.db.dao.ToolsDao;
import com.obtador.tools.db.dao.ToolsDao_Impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The implementation that Room.databaseBuilder looks up by name, written in the form of the
 * generated one, like RubbishDao_Impl.
 */
@SuppressWarnings("unchecked")
public final class CalenderToolDatabase_Impl extends CalenderToolDatabase {
  /**
   * volatile for the double-checked creation in toolsDao; both DAO getters lock on this database.
   */
  private volatile ToolsDao _toolsDao;

  private volatile RubbishDao _rubbishDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here matches version 1 of the @Database annotation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names follow ToolsBean's @ColumnInfo names; the primary keys id and name are what
        // decide the insert conflicts in the DAOs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ToolsBean` (`id` TEXT NOT NULL, `toolsType` INTEGER NOT NULL, `orderNum` INTEGER NOT NULL, `toolsLen` INTEGER NOT NULL, `isAdd` INTEGER NOT NULL, `isDelete` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Rubbish` (`name` TEXT NOT NULL, `type` INTEGER NOT NULL, `aipre` INTEGER NOT NULL, `explain` TEXT, `contain` TEXT, `tip` TEXT, PRIMARY KEY(`name`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ToolsBean`");
        _db.execSQL("DROP TABLE IF EXISTS `Rubbish`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Starts the invalidation tracking that the DAOs' Observables rely on to query again.
        internalInitInvalidationTracker(_db);
      }
    }, "calender_tool_1");
    // configuration.name is the file name given to Room.databaseBuilder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Table names must match those passed to RxRoom.createObservable, such as ToolsBean.
    return new InvalidationTracker(this, "ToolsBean", "Rubbish");
  }

  @Override
  public void clearAllTables() {
    // Both deletes share one transaction, so a failure leaves both tables as they were.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `ToolsBean`");
      _db.execSQL("DELETE FROM `Rubbish`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No type converters are needed: every column is an int, boolean or String.
    return Collections.emptyMap();
  }

  @Override
  public ToolsDao toolsDao() {
    if (_toolsDao == null) {
      synchronized (this) {
        if (_toolsDao == null) {
          _toolsDao = new ToolsDao_Impl(this);
        }
      }
    }
    return _toolsDao;
  }

  @Override
  public RubbishDao rubbishDao() {
    if (_rubbishDao == null) {
      synchronized (this) {
        if (_rubbishDao == null) {
          _rubbishDao = new RubbishDao_Impl(this);
        }
      }
    }
    return _rubbishDao;
  }
}
