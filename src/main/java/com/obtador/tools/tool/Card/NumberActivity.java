/*
 * Shows on a large card whatever is typed in the number field, copying the text on every change.
 */
package com.obtador.tools.tool.Card;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;

/**
 * The number card: the number typed in the field is shown large on a card.
 */
public class NumberActivity extends ToolBaseActivity {
  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_number, null);
    TextView number = view.findViewById(R.id.tv_number);
    ((EditText) view.findViewById(R.id.et_number)).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Copies the whole current text, so deletions and pastes also show at once.
        number.setText(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    return view;
  }

  @Override
  protected Drawable setBackground() {
    // No background drawable is supplied for this tool.
    return null;
  }

  @Override
  protected int getToolName() {
    // The string id that names this tool.
    return R.string.str_mp;
  }
}
