/*
 * Works out the whole days between two typed dates, and the date a typed number of days after a
 * start date, both in yyyy-MM-dd form. Both buttons parse the fields with format(). The day count
 * goes through midnight() and daysBetween(), which EventListFragment also uses for its countdown.
 */
package com.obtador.tools.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obtador.tools.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date calculator: the days between two dates, and the date a number of days after one.
 */
public class DateCalcFragment extends Fragment {
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Builds a new formatter on each call, so callers never share one instance. Non-lenient parsing
   * rejects a day or month out of range instead of rolling it over into the next month.
   */
  static SimpleDateFormat format() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    format.setLenient(false);
    return format;
  }

  /**
   * Whole days from one date to another, negative when the second is earlier.
   */
  static long daysBetween(long from, long to) {
    // Rounding rather than truncating absorbs days that are not 24 hours long: midnights 71 hours
    // apart (one 23-hour day) give 71/24 ≈ 2.96, which rounds to 3.
    return Math.round((midnight(to) - midnight(from)) / (double) DAY);
  }

  /**
   * Drops the time of day in the default time zone, so two instants on the same calendar day give
   * the same value and daysBetween returns 0 for them.
   */
  static long midnight(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_date_calc, container, false);
    EditText start = view.findViewById(R.id.et_start);
    EditText end = view.findViewById(R.id.et_end);
    EditText days = view.findViewById(R.id.et_days);
    TextView between = view.findViewById(R.id.tv_between);
    TextView after = view.findViewById(R.id.tv_after);
    view.findViewById(R.id.btn_between).setOnClickListener(v -> {
      try {
        long count = daysBetween(format().parse(start.getText().toString()).getTime(),
            format().parse(end.getText().toString()).getTime());
        between.setText(getString(R.string.str_days_between, count));
      } catch (ParseException e) {
        between.setText(R.string.str_date_wrong);
      }
    });
    view.findViewById(R.id.btn_after).setOnClickListener(v -> {
      try {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format().parse(start.getText().toString()));
        // A negative count moves back in time. An empty or non-integer field throws
        // NumberFormatException, which is shown as the wrong-date message.
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days.getText().toString()));
        after.setText(format().format(calendar.getTime()));
      } catch (ParseException | NumberFormatException e) {
        after.setText(R.string.str_date_wrong);
      }
    });
    return view;
  }
}
