/*
 * Checks that the number card follows its input field: typing updates the card text straight away,
 * with no button, and clearing the field clears the card.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.tool.Card.NumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest {

  @Test
  public void cardShowsTheTypedNumber() {
    NumberActivity activity = Robolectric.buildActivity(NumberActivity.class).setup().get();
    EditText field = activity.findViewById(R.id.et_number);
    TextView card = activity.findViewById(R.id.tv_number);
    field.setText("2025");
    assertEquals("2025", card.getText().toString());
    // An empty field gives an empty card, not a leftover number.
    field.setText("");
    assertEquals("", card.getText().toString());
  }
}
