package com.obtador.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.wallper.MyApplication;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that the app hands to background threads and back to the main looper.
 */
public final class TestSupport {
  private TestSupport() {
  }

  /**
   * Runs the main looper, its clock going on, until the condition holds, for five seconds at most.
   */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }

  /**
   * The tools table, once MyApplication's start has filled it.
   */
  public static List<ToolsBean> tools() throws InterruptedException {
    await(() -> data().size() >= MyApplication.TOOL_AMOUNT);
    return data();
  }

  /**
   * The row of one tool, by its name id.
   */
  public static ToolsBean tool(int name) {
    return CalenderToolDatabase.getInstance(MyApplication.context()).toolsDao().getDataByName(name)
        .subscribeOn(Schedulers.io()).blockingFirst().get(0);
  }

  private static List<ToolsBean> data() {
    return CalenderToolDatabase.getInstance(MyApplication.context()).toolsDao().getData()
        .subscribeOn(Schedulers.io()).blockingFirst();
  }
}
