/*
 * Static bitmap helpers that render a Drawable or a laid-out View into a new Bitmap, judge whether
 * a colour is light, write a bitmap to a file as PNG, and draw one bitmap centred on another.
 */
package com.obtador.tools.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * 将Drawable转化为Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        //取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        // The intrinsic size must be positive. Drawables with no intrinsic size report -1, and
        // then Bitmap.createBitmap throws.
        int h = drawable.getIntrinsicHeight();
        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        //建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable so that it fills the whole bitmap when drawn.
        drawable.setBounds(0, 0, w, h);
        //把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap createViewBitmap(View v) {
        // The view must already be laid out; before layout its width and height are 0 and
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static boolean isLightColor(int color) {
        // Uses the 0.299/0.587/0.114 luma weights and ignores alpha. Pure yellow (255,255,0) gives
        // darkness 0.114, so it is light; pure red gives 0.701, so it is dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return true; // It's a light color
        } else {
            return false; // It's a dark color
        }
    }


    public static boolean saveBitmapToSd(Bitmap bitmap, String path) {
        File file;
        FileOutputStream fileOutputStream = null;
        try {
            file = new File(path);
            // An existing file at the path is deleted first. The parent directory must exist, or
            // createNewFile throws IOException and false is returned.
            if (file.exists() || file.isDirectory()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            // Failures are logged, and false tells the caller that the file was not written.
            Log.e(TAG, "saveBitmapToSd: ", e);
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * bitmap至于bitmap中央
     */
    public static Bitmap overlayIntoCentre(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap overlay = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        // Shifting by 1 halves each size: a 100×100 base and a 40×40 overlay place it at (50-20,
        // 50-20) = (30, 30). Any part of bitmap2 beyond the base is clipped.
        canvas.drawBitmap(bitmap2, (bitmap1.getWidth() >> 1) - (bitmap2.getWidth() >> 1), (bitmap1.getHeight() >> 1) - (bitmap2.getHeight() >> 1), null);
        return overlay;
    }


}
