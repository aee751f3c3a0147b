/*
 * Drives the days screen through its widgets: adding titled events and reading their countdown
 * rows, rejecting an empty title or an unparseable date, and using the date calculator to count
 * the days between two dates and the date a number of days after the start.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DaysActivityTest {

  /**
   * Shifts today's date by the given days, with negative values going back, and formats it as the
   * yyyy-MM-dd text the date field takes; the fixed locale keeps the digits and layout steady.
   */
  private static String daysFromToday(int days) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, days);
    return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
  }

  private static void add(DaysActivity activity, String title, String date) {
    ((EditText) activity.findViewById(R.id.et_title)).setText(title);
    ((EditText) activity.findViewById(R.id.et_date)).setText(date);
    activity.findViewById(R.id.btn_add).performClick();
  }

  /**
   * The list fills in asynchronously, so this waits until a child exists at the position before
   * reading the view with the given id from it.
   */
  private static String row(ListView list, int position, int text) throws InterruptedException {
    TestSupport.await(() -> list.getChildCount() > position);
    return ((TextView) list.getChildAt(position).findViewById(text)).getText().toString();
  }

  @Test
  public void addedEventsCountDownToTheirDates() throws InterruptedException {
    DaysActivity activity = Robolectric.buildActivity(DaysActivity.class).setup().get();
    add(activity, "旅行", daysFromToday(10));
    add(activity, "生日", daysFromToday(-3));
    ListView list = activity.findViewById(R.id.event_list);
    // Sorted by date: the passed one first.
    assertEquals("生日", row(list, 0, android.R.id.text1));
    assertEquals("已过 3 天", row(list, 0, android.R.id.text2));
    assertEquals("旅行", row(list, 1, android.R.id.text1));
    assertEquals("还有 10 天", row(list, 1, android.R.id.text2));

    add(activity, "", daysFromToday(1));
    assertEquals(activity.getString(R.string.str_title_empty), ShadowToast.getTextOfLatestToast());
    add(activity, "考试", "明天");
    assertEquals(activity.getString(R.string.str_date_wrong), ShadowToast.getTextOfLatestToast());
    // Neither rejected entry was added, so only the two valid events remain.
    assertEquals(2, list.getAdapter().getCount());
  }

  @Test
  public void dateCalculator() {
    DaysActivity activity = Robolectric.buildActivity(DaysActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.et_start)).setText("2024-01-01");
    ((EditText) activity.findViewById(R.id.et_end)).setText("2024-03-01");
    activity.findViewById(R.id.btn_between).performClick();
    // 2024 is a leap year: 31 days of January plus 29 of February give 60.
    assertEquals("相差 60 天", ((TextView) activity.findViewById(R.id.tv_between)).getText().toString());

    ((EditText) activity.findViewById(R.id.et_days)).setText("100");
    activity.findViewById(R.id.btn_after).performClick();
    // Counted from the start date: 2024-01-01 plus 31, 29 and 40 days reaches 2024-04-10.
    assertEquals("2024-04-10", ((TextView) activity.findViewById(R.id.tv_after)).getText().toString());

    ((EditText) activity.findViewById(R.id.et_end)).setText("2024-02-30");
    // February 30 does not exist; the expected error shows it is refused instead of rolling over
    // into March.
    activity.findViewById(R.id.btn_between).performClick();
    assertEquals(activity.getString(R.string.str_date_wrong),
        ((TextView) activity.findViewById(R.id.tv_between)).getText().toString());
  }
}
