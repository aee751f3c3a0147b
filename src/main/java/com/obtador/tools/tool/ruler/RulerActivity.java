package com.obtador.tools.tool.ruler;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;
import com.obtador.tools.utils.RulerView;


/**
 * The ruler tool: a RulerView fills the screen, one tick a millimetre, with a line to drag.
 */
public class RulerActivity extends ToolBaseActivity {
  @Override
  protected View setRealContentView(FrameLayout content) {
    return new RulerView(this);
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_zc;
  }
}
