/*
 * Tests RubbishActivity's garbage-sort search against a GarbageServer. A word is looked up through
 * the service once and then read from the local table. Unknown, blank and failed searches each
 * show their own toast. The service's url is fixed once per class, while each test starts a new
 * server on the same port.
 */
package com.obtador.tools.Rubbish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GarbageServer;

@RunWith(RobolectricTestRunner.class)
public class RubbishActivityTest {
  private static int port;
  private GarbageServer server;
  private RubbishActivity activity;

  @BeforeClass
  public static void pointAtTheStandIn() throws IOException {
    // Opening and closing a socket on port 0 finds a free port, which is set in the url before any
    // activity is built.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    System.setProperty("tools.tianapi.url", "http://127.0.0.1:" + port + "/txapi/");
  }

  @Before
  public void setUp() throws IOException {
    server = new GarbageServer(port);
    activity = Robolectric.buildActivity(RubbishActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void search(String word) {
    ((EditText) activity.findViewById(R.id.et_word)).setText(word);
    activity.findViewById(R.id.btn_search).performClick();
  }

  /**
   * Waits until the list has laid out the row, then reads its text.
   */
  private String row(int position) throws InterruptedException {
    ListView list = activity.findViewById(R.id.rubbish_list);
    assertTrue(TestSupport.await(() -> list.getChildCount() > position));
    return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
  }

  @Test
  public void askedOnceThenReadFromTheTable() throws InterruptedException {
    search("电池");
    assertEquals("纽扣电池：有害垃圾", row(0));
    assertEquals("干电池：有害垃圾", row(1));
    // Stored: the same word again needs no service.
    server.stop();
    search("电池");
    assertEquals("纽扣电池：有害垃圾", row(0));
    assertEquals(2, ((ListView) activity.findViewById(R.id.rubbish_list)).getAdapter().getCount());
  }

  @Test
  public void unknownEmptyAndFailedSearchesSaySo() throws InterruptedException {
    search("火箭");
    String none = activity.getString(R.string.str_rubbish_none);
    assertTrue(TestSupport.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
    search(" ");
    // A blank word gives its toast at once, with no wait.
    assertEquals(activity.getString(R.string.str_rubbish_empty), ShadowToast.getTextOfLatestToast());
    server.stop();
    search("轮胎");
    String failed = activity.getString(R.string.str_rubbish_failed);
    assertTrue(TestSupport.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
  }
}
