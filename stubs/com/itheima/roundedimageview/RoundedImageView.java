package com.itheima.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for this rounded image view (not served): it hands on to com.makeramen's
 * RoundedImageView, which rounds the picture's corners by setCornerRadius.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
