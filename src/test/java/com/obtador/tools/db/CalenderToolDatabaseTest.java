/*
 * Checks the Room DAOs of CalenderToolDatabase directly. It covers the tools table as the app's
 * start fills it, the favourite toggle written back, a repeated insert refused, and rubbish lookup
 * by substring. Every query runs on the io scheduler and blocks, and the tables are cleared before
 * and after each test.
 */
package com.obtador.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;

import com.obtador.tools.R;
import com.obtador.tools.db.dao.RubbishDao;
import com.obtador.tools.db.dao.ToolsDao;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.Rubbish;
import com.obtador.tools.db.entity.ToolsBean;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalenderToolDatabaseTest {
  private CalenderToolDatabase db;

  @Before
  @After
  public void clear() {
    db = CalenderToolDatabase.getInstance(RuntimeEnvironment.getApplication());
    // The database is a singleton that outlives one test's application.
    Completable.fromAction(db::clearAllTables).subscribeOn(Schedulers.io()).blockingAwait();
  }

  /**
   * Takes the first list a query emits, running the query off the main thread.
   */
  private static List<ToolsBean> first(Observable<List<ToolsBean>> query) {
    return query.subscribeOn(Schedulers.io()).blockingFirst();
  }

  @Test
  public void toolsTableAsTheStartFillsIt() {
    ToolsDao dao = db.toolsDao();
    // Three rows of MyApplication.initTools: id, name, order, tab, favourite.
    List<ToolsBean> tools = Arrays.asList(
        new ToolsBean("0", R.string.str_spzyp, 0, R.string.tab_text_1, false),
        new ToolsBean("1", R.string.str_tppj, 1, R.string.tab_text_2, true),
        new ToolsBean("4", R.string.str_pmd, 4, R.string.tab_text_0, false),
        new ToolsBean("5", R.string.str_ssq, 5, R.string.tab_text_0, false));
    dao.insert(tools).subscribeOn(Schedulers.io()).blockingAwait();

    // Only pmd and ssq are on tab_text_0, and the test expects them in the order of their order
    // values, 4 then 5.
    List<ToolsBean> tab0 = first(dao.getDataByDescribe(R.string.tab_text_0));
    assertEquals(2, tab0.size());
    assertEquals(R.string.str_pmd, tab0.get(0).getName());
    assertEquals(R.string.str_ssq, tab0.get(1).getName());
    // tppj is the only tool inserted as a favourite.
    assertEquals(R.string.str_tppj, first(dao.getAddData()).get(0).getName());

    // The favourite toggle of a tool screen writes the row it read back.
    ToolsBean pmd = first(dao.getDataByName(R.string.str_pmd)).get(0);
    assertFalse(pmd.isAdd());
    pmd.setAdd(true);
    dao.insertOne(pmd).subscribeOn(Schedulers.io()).blockingAwait();
    assertTrue(first(dao.getDataByName(R.string.str_pmd)).get(0).isAdd());
    // There are now two favourites, tppj and pmd, and two others, spzyp and ssq.
    assertEquals(2, first(dao.getAddData()).size());
    assertEquals(2, first(dao.getNotAddData()).size());

    // A second start inserts the same list again: refused, and the toggle is kept.
    Throwable refused = dao.insert(tools).subscribeOn(Schedulers.io()).blockingGet();
    assertTrue(refused instanceof android.database.sqlite.SQLiteConstraintException);
    assertEquals(4, first(dao.getData()).size());
    assertTrue(first(dao.getDataByName(R.string.str_pmd)).get(0).isAdd());
  }

  @Test
  public void rubbishLookupMatchesSubstrings() {
    RubbishDao dao = db.rubbishDao();
    Rubbish battery = new Rubbish();
    battery.setName("纽扣电池");
    battery.setType(2);
    battery.setExplain("有害垃圾");
    Rubbish paper = new Rubbish();
    paper.setName("报纸");
    paper.setType(0);
    dao.insert(Arrays.asList(battery, paper)).subscribeOn(Schedulers.io()).blockingAwait();

    // 纽扣电池 contains 电池 and is found; 报纸 does not, and is left out.
    List<Rubbish> found = dao.getData("电池").subscribeOn(Schedulers.io()).blockingGet();
    assertEquals(1, found.size());
    assertEquals("纽扣电池", found.get(0).getName());
    assertEquals(2, found.get(0).getType());
    assertEquals("有害垃圾", found.get(0).getExplain());
    // A word that no stored name contains gives an empty list, not an error.
    assertTrue(dao.getData("玻璃").subscribeOn(Schedulers.io()).blockingGet().isEmpty());
  }
}
