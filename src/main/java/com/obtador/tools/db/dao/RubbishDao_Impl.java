/*
 * Implements RubbishDao against a RoomDatabase by building SQL statements and RxJava wrappers that
 * run them lazily. The constructor prepares a reusable insert adapter and a shared delete
 * statement. insert and deleteAll each run inside their own transaction once the returned
 * Completable is subscribed. getData binds its search argument at call time but reads the cursor
 * into Rubbish objects only on subscription.
 */
package com.obtador.tools.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obtador.tools.db.entity.Rubbish;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class RubbishDao_Impl implements RubbishDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Rubbish> __insertionAdapterOfRubbish;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RubbishDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRubbish = new EntityInsertionAdapter<Rubbish>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Rubbish` (`name`,`type`,`aipre`,`explain`,`contain`,`tip`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rubbish value) {
        // Positions 1 to 6 follow the column list in createQuery, and each nullable String becomes
        // SQL NULL. For example, a Rubbish whose tip is null binds NULL at 6, while type and aipre
        // are bound as integers.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getAipre());
        if (value.getExplain() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExplain());
        }
        if (value.getContain() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContain());
        }
        if (value.getTip() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTip());
        }
      }
    };
    // One statement object is reused across deleteAll calls, so each acquire must be paired with a
    // release for it to return for the next caller.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM rubbish";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final List<Rubbish> rubbishs) {
    // Nothing runs until subscription, and every subscription repeats the insert.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The whole list is written in one transaction. If any row throws, endTransaction runs
        // without setTransactionSuccessful, and the entire batch is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRubbish.insert(rubbishs);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, in finally, so the shared statement is handed
          // back even when the delete fails.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<List<Rubbish>> getData(String name) {
    final String _sql = "SELECT * FROM Rubbish WHERE name LIKE '%'||?||'%'";
    // The argument is bound now. A null name binds NULL, and since '%'||NULL||'%' is NULL in
    // SQLite, the search then matches no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return RxRoom.createSingle(new Callable<List<Rubbish>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Rubbish> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop, and a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfAipre = CursorUtil.getColumnIndexOrThrow(_cursor, "aipre");
          final int _cursorIndexOfExplain = CursorUtil.getColumnIndexOrThrow(_cursor, "explain");
          final int _cursorIndexOfContain = CursorUtil.getColumnIndexOrThrow(_cursor, "contain");
          final int _cursorIndexOfTip = CursorUtil.getColumnIndexOrThrow(_cursor, "tip");
          // Presized to the row count; zero matches yields an empty list rather than an error.
          final List<Rubbish> _result = new ArrayList<Rubbish>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Rubbish _item;
            _item = new Rubbish();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final int _tmpAipre;
            _tmpAipre = _cursor.getInt(_cursorIndexOfAipre);
            _item.setAipre(_tmpAipre);
            final String _tmpExplain;
            _tmpExplain = _cursor.getString(_cursorIndexOfExplain);
            _item.setExplain(_tmpExplain);
            final String _tmpContain;
            _tmpContain = _cursor.getString(_cursorIndexOfContain);
            _item.setContain(_tmpContain);
            final String _tmpTip;
            _tmpTip = _cursor.getString(_cursorIndexOfTip);
            _item.setTip(_tmpTip);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even if mapping a row throws.
          _cursor.close();
        }
      }
    });
  }
}
