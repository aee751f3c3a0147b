package com.obtador.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.obtador.tools.db.entity.CalenderToolDatabase;
import com.obtador.tools.db.entity.ToolsBean;
import com.obtador.tools.wallper.MyApplication;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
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
   * The result of a task once it has succeeded.
   */
  public static <T> T result(Task<T> task) throws InterruptedException {
    AtomicReference<Boolean> done = new AtomicReference<>();
    task.addOnSuccessListener(value -> done.set(true)).addOnFailureListener(e -> done.set(false));
    assertTrue(await(() -> done.get() != null));
    assertTrue("task failed: " + task.getException(), done.get());
    return task.getResult();
  }

  /**
   * Robolectric gives each test a new application, which the app has once: the model manager,
   * a singleton holding its application weakly, is made again on this test's application.
   */
  public static void newModelManager() throws ReflectiveOperationException {
    Field instance = MLLocalModelManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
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
