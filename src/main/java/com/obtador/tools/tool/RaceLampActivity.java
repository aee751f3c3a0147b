/*
 * Marquee text tool: typing in the input sets the scrolling text, two vertical seek bars set its
 * size and speed, and a color picker sets its color. The options menu passes the current text,
 * color, size and speed to QpxsActivity through intent extras. The base class inflates
 * activity_pmd2 during super.onCreate, so views are looked up only after that call.
 */
package com.obtador.tools.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.rennolor.scyh_account.statusbar.StatusBarUtil;

import com.obtador.tools.R;
import com.obtador.tools.color.ColorPickerView;
import com.obtador.tools.tool.Torch.MarqueeTextView2;
import com.obtador.tools.ui.QpxsActivity;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import java.util.Locale;

public class RaceLampActivity extends ToolBaseActivity {

  private MarqueeTextView2 marquee;
  private ColorPickerView colorPickerView;
  private TextView tv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LinearLayout tit = findViewById(R.id.tit);
    // Tapping the title row hides the soft keyboard opened by the input field.
    tit.setOnClickListener(view -> {
      //点击屏幕取消编辑
      InputMethodManager imm = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    });

    marquee = findViewById(R.id.test);
    // Starts empty and white; the input and the picker overwrite these values.
    marquee.setText("");
    marquee.setTextColor(Color.parseColor("#FFFFFF"));

    initView();
  }

  protected void setStatusBar() {
    StatusBarUtil.setImmersiveStatusBar(this, false);
  }

  @Override
  protected Drawable setBackground() {
    // Black root background, which the base class applies.
    return new ColorDrawable(Color.parseColor("#000000"));
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Copies the marquee's current color, text size, text and speed under these keys; other items,
    // including the favourite toggle, fall through to the base class.
    if (item.getItemId() == R.id.qpxs) {
      Intent intent = new Intent(this, QpxsActivity.class);
      intent.putExtra("yanse", marquee.getTextColor());
      intent.putExtra("daxiao", marquee.getTextSize());
      intent.putExtra("neirong", marquee.getText());
      intent.putExtra("sd", marquee.getTextSpeed());

      startActivity(intent);

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected View setRealContentView(FrameLayout content) {
    return LayoutInflater.from(this)
        .inflate(R.layout.activity_pmd2, null);
  }

  private void initView() {
    EditText detailInput = findViewById(R.id.et_detail);
    detailInput.addTextChangedListener(new TextWatcher() {
      @SuppressLint("SetTextI18n")
      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every edit replaces the whole marquee text with the field's current contents.
        marquee.setText(charSequence.toString());
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
    VerticalRangeSeekBar vsbtextsize = findViewById(R.id.vsb_text_size);
    VerticalRangeSeekBar vsbspeed = findViewById(R.id.vsb_text_speed);
    // The starting values match the listeners below: size 110 equals 11 × progress 10, and speed 3
    // equals progress 3, so the bars and the text agree before any drag.
    vsbtextsize.setProgress(10f);
    vsbspeed.setProgress(3f);
    marquee.setTextSize(110);
    marquee.setTextSpeed(3);
    vsbtextsize.setOnRangeChangedListener(new OnRangeChangedListener() {
      @Override
      public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue,
          boolean isFromUser) {
        if (marquee != null) {
          // Text size is 11 times the left thumb value; for example, 10 gives 110 and 5 gives 55.
          marquee.setTextSize(11 * leftValue);
        }
      }

      @Override
      public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

      }

      @Override
      public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

      }
    });
    vsbspeed.setOnRangeChangedListener(new OnRangeChangedListener() {
      @Override
      public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue,
          boolean isFromUser) {
        if (marquee != null) {
          // Speed takes the left thumb value unchanged.
          marquee.setTextSpeed(leftValue);
        }
      }

      @Override
      public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

      }

      @Override
      public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

      }
    });

    LinearLayout llColor = findViewById(R.id.ll_color);
    tv = findViewById(R.id.tv_info);
    // The picker is built in code and added into the ll_color container.
    colorPickerView = new ColorPickerView(this);
    llColor.addView(colorPickerView);
    colorPickerView.setOnColorBackListener((alpha, red, green, blue) -> {
      // Shows the channel values and the picker's color string, then applies the same ARGB color,
      // alpha included, to the label and the marquee.
      tv.setText(String.format(Locale.CHINA, "R：%d\nG：%d\nB：%d\n%s", red, green, blue,
          colorPickerView.getStrColor()));
      tv.setTextColor(Color.argb(alpha, red, green, blue));
      marquee.setTextColor(Color.argb(alpha, red, green, blue));
    });
  }

  @Override
  protected int getToolName() {
    return R.string.str_pmd;
  }

  @Override
  protected int setOptionsMenu() {
    // Replaces the default tools menu; the base class still tints this menu's first item from the
    // favourite flag.
    return R.menu.racelamp;
  }

}
