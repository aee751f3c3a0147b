/*
 * Converts density-independent sizes to pixels and looks up the status bar height, both through
 * the context's resources.
 */
package com.obtador.tools.utils;

import android.content.Context;

public class DimensionUtils {
    public static int dip2px(Context context, float dip) {
        // Adds 0.5 before truncating, to round: 10 dp at density 2.75 gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
