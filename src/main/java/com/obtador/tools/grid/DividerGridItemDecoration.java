/*
 * getItemOffsets reserves a strip of width pixels to the right of and below each tile. onDraw,
 * which runs before the tiles are drawn, fills those strips.
 */
package com.obtador.tools.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtador.tools.R;
import com.obtador.tools.utils.DimensionUtils;

/**
 * Thin lines between the tiles of a grid: each tile keeps a gap on its right and bottom, drawn in
 * the divider colour.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
  private final Paint paint = new Paint();
  private final int width;

  public DividerGridItemDecoration(Context context) {
    paint.setColor(ContextCompat.getColor(context, R.color.gray));
    width = DimensionUtils.dip2px(context, 1);
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state) {
    // There is no left or top gap, so the outer top and left edges of the grid get no line.
    outRect.set(0, 0, width, width);
  }

  @Override
  public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      // The right strip runs width past the bottom so it fills the corner: a tile from (0,0) to
      // (100,50) with width 3 gets strips 100–103 by 0–53 and 0–100 by 50–53.
      c.drawRect(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom() + width, paint);
      c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + width, paint);
    }
  }
}
