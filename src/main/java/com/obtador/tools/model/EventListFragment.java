/*
 * Lists the countdown events stored in the event table of event.db and adds new ones from a form.
 * load() reads the rows, ordered by date, into the adapter. The adapter's getView turns each row
 * into a title and a days-left, days-passed or today line, using DateCalcFragment.daysBetween
 * against the current time. The add button checks the form, inserts a row, clears the fields and
 * calls load() again. The database helper lives from onCreateView to onDestroyView.
 */
package com.obtador.tools.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obtador.tools.R;
import com.obtador.tools.wallper.MyApplication;

import java.text.ParseException;

/**
 * The countdown events kept in the event table, each with the days left to its date (or passed
 * since it), and a form that adds one: title, date, colour (tap the swatch for the next one), note.
 */
public class EventListFragment extends Fragment {
  private EventOpenHelper helper;
  private ArrayAdapter<ContentValues> adapter;
  /**
   * Index of the colour shown on the swatch. Each tap moves it up by one, and the add button
   * stores the colour for its current value.
   */
  private int colorIndex;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_event_list, container, false);
    helper = new EventOpenHelper(requireContext(), "event.db", null, 1);
    adapter = new ArrayAdapter<ContentValues>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
      @NonNull
      @Override
      public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The base call binds the item's toString() to text1; both texts are then replaced from
        // the row's values.
        View row = super.getView(position, convertView, parent);
        ContentValues event = getItem(position);
        // Days from today to the event. An event two days ahead gives 2 and reads as days left;
        // one two days back gives -2 and shows 2 days passed; 0 means today.
        long days = DateCalcFragment.daysBetween(System.currentTimeMillis(), event.getAsLong("date"));
        ((TextView) row.findViewById(android.R.id.text1)).setText(event.getAsString("title"));
        ((TextView) row.findViewById(android.R.id.text2)).setText(days > 0
            ? getString(R.string.str_days_left, days)
            : days < 0 ? getString(R.string.str_days_passed, -days) : getString(R.string.str_days_today));
        row.setBackgroundColor(event.getAsInteger("color"));
        return row;
      }
    };
    ((ListView) view.findViewById(R.id.event_list)).setAdapter(adapter);
    View swatch = view.findViewById(R.id.event_color);
    swatch.setBackgroundColor(MyApplication.colorBanner(colorIndex));
    swatch.setOnClickListener(v -> v.setBackgroundColor(MyApplication.colorBanner(++colorIndex)));
    EditText title = view.findViewById(R.id.et_title);
    EditText date = view.findViewById(R.id.et_date);
    EditText note = view.findViewById(R.id.et_note);
    view.findViewById(R.id.btn_add).setOnClickListener(v -> {
      ContentValues event = new ContentValues();
      try {
        // The date is checked before the title, so a form with both wrong reports the date.
        event.put("date", DateCalcFragment.format().parse(date.getText().toString()).getTime());
      } catch (ParseException e) {
        Toast.makeText(requireContext(), R.string.str_date_wrong, Toast.LENGTH_SHORT).show();
        return;
      }
      if (TextUtils.isEmpty(title.getText())) {
        Toast.makeText(requireContext(), R.string.str_title_empty, Toast.LENGTH_SHORT).show();
        return;
      }
      event.put("title", title.getText().toString());
      event.put("color", MyApplication.colorBanner(colorIndex));
      event.put("note", note.getText().toString());
      // After the insert the fields are cleared, and load() rebuilds the whole list so the date
      // order is kept.
      helper.getWritableDatabase().insert("event", null, event);
      title.setText(null);
      date.setText(null);
      note.setText(null);
      load();
    });
    load();
    return view;
  }

  private void load() {
    // Clearing first keeps a reload from repeating rows already shown.
    adapter.clear();
    SQLiteDatabase db = helper.getReadableDatabase();
    // Rows come earliest first by their stored millisecond date, and try-with-resources closes the
    // cursor. Only title, date and color are read, the columns getView uses.
    try (Cursor cursor = db.query("event", null, null, null, null, null, "date")) {
      while (cursor.moveToNext()) {
        ContentValues event = new ContentValues();
        event.put("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        event.put("date", cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        event.put("color", cursor.getInt(cursor.getColumnIndexOrThrow("color")));
        adapter.add(event);
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Closes the helper opened in onCreateView; the next view creates a new one.
    helper.close();
  }
}
