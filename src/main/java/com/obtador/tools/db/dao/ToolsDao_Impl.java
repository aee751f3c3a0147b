/*
 * Each write is a Completable that runs its insert in a transaction when subscribed; the list
 * insert aborts on a duplicate id, while insertOne replaces the row. Every read goes through
 * query, which binds the int arguments once and rebuilds ToolsBean objects from five columns each
 * time the table changes. isDelete is never read back, so loaded beans keep the default false,
 * which matches the isDelete = 0 filter in every query.
 */
package com.obtador.tools.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obtador.tools.db.entity.ToolsBean;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ToolsDao_Impl implements ToolsDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT: a duplicate id fails the statement, and because the transaction is then never
   * marked successful, the whole list insert is undone.
   */
  private final EntityInsertionAdapter<ToolsBean> __insertionAdapterOfToolsBean;

  /**
   * INSERT OR REPLACE: a row with the same id is replaced, so insertOne also updates an existing
   * tool, for example its isAdd flag.
   */
  private final EntityInsertionAdapter<ToolsBean> __insertionAdapterOfToolsBean_1;

  public ToolsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfToolsBean = new Adapter(__db, "INSERT OR ABORT");
    this.__insertionAdapterOfToolsBean_1 = new Adapter(__db, "INSERT OR REPLACE");
  }

  private static final class Adapter extends EntityInsertionAdapter<ToolsBean> {
    private final String verb;

    Adapter(RoomDatabase __db, String verb) {
      super(__db);
      this.verb = verb;
    }

    @Override
    public String createQuery() {
      // The six placeholders follow the column order that bind fills, 1 to 6.
      return verb + " INTO `ToolsBean` (`id`,`toolsType`,`orderNum`,`toolsLen`,`isAdd`,`isDelete`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, ToolsBean value) {
      // Field to column: name goes to toolsType, order to orderNum, describe to toolsLen; booleans
      // are stored as 1 or 0.
      stmt.bindString(1, value.getId());
      stmt.bindLong(2, value.getName());
      stmt.bindLong(3, value.getOrder());
      stmt.bindLong(4, value.getDescribe());
      stmt.bindLong(5, value.isAdd() ? 1 : 0);
      stmt.bindLong(6, value.isDelete() ? 1 : 0);
    }
  }

  @Override
  public Completable insert(final List<ToolsBean> toolsBeans) {
    // Nothing runs until subscription, and each subscription inserts again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfToolsBean.insert(toolsBeans);
          // Reached only when the insert did not throw; endTransaction commits only after this
          // call and otherwise rolls back.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertOne(final ToolsBean toolsBean) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfToolsBean_1.insert(toolsBean);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Observable<List<ToolsBean>> getDataByName(int type) {
    // type is matched against toolsType, which holds the tool's name id.
    return query("SELECT * From ToolsBean WHERE toolsType =? AND isDelete = 0 ORDER BY orderNum", type);
  }

  @Override
  public Observable<List<ToolsBean>> getDataByDescribe(int describe) {
    return query("SELECT * From ToolsBean WHERE toolsLen =? AND isDelete = 0  ORDER BY orderNum", describe);
  }

  @Override
  public Observable<List<ToolsBean>> getAddData() {
    return query("SELECT * From ToolsBean WHERE isAdd = 1 AND isDelete = 0 ORDER BY orderNum");
  }

  @Override
  public Observable<List<ToolsBean>> getNotAddData() {
    // Tools not yet added are ordered by toolsType instead of orderNum.
    return query("SELECT * From ToolsBean WHERE isAdd = 0 AND isDelete = 0 ORDER BY toolsType");
  }

  @Override
  public Observable<List<ToolsBean>> getData() {
    return query("SELECT * From ToolsBean WHERE isDelete = 0 ORDER BY orderNum");
  }

  /**
   * An Observable that reads the rows now and again each time the ToolsBean table changes; the
   * arguments are bound as parameters in their order.
   */
  private Observable<List<ToolsBean>> query(String _sql, int... args) {
    // The statement has one slot per argument: getDataByName(5) binds 5 to slot 1, and getData
    // binds none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int i = 0; i < args.length; i++) {
      _statement.bindLong(i + 1, args[i]);
    }
    // The statement is shared by every run of the callable and released in finalize, once the
    // callable is collected.
    return RxRoom.createObservable(__db, false, new String[]{"ToolsBean"}, new Callable<List<ToolsBean>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<ToolsBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on each run, so a missing column throws instead of
          // reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "toolsType");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          final int _cursorIndexOfDescribe = CursorUtil.getColumnIndexOrThrow(_cursor, "toolsLen");
          final int _cursorIndexOfIsAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdd");
          final List<ToolsBean> _result = new ArrayList<ToolsBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new ToolsBean(_cursor.getString(_cursorIndexOfId),
                _cursor.getInt(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfOrder),
                _cursor.getInt(_cursorIndexOfDescribe), _cursor.getInt(_cursorIndexOfIsAdd) != 0));
          }
          return _result;
        } finally {
          // Closed on every path, including a throw while reading.
          _cursor.close();
        }
      }
    });
  }
}
