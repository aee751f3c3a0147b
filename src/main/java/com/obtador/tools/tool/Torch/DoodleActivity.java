/*
 * Lets the user draw lines over a picture and save the result. The static starters put the
 * DoodleParams into the intent, and onCreate reads them back. setRealContentView decodes the
 * picture and places a DoodleView, which records each touch path in the picture's own pixel
 * coordinates. Undo drops the last path. Save renders the picture with every path at full size,
 * writes it to the save path and returns the params with RESULT_OK.
 */
package com.obtador.tools.tool.Torch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.g23c.doodle.DoodleParams;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Doodling on a picture: the finger draws lines in the params' colour and size, undo takes the
 * last line back, and save writes the picture with its lines to the params' save path (JPEG, or
 * PNG for a .png path) and returns RESULT_OK.
 */
public class DoodleActivity extends ToolBaseActivity {
  private static final String TAG = "DoodleActivity";
  private static final String KEY_PARAMS = "key_doodle_params";
  private DoodleParams params;
  private DoodleView doodleView;

  public static void startActivityForResult(Activity activity, DoodleParams params, int requestCode) {
    activity.startActivityForResult(new Intent(activity, DoodleActivity.class).putExtra(KEY_PARAMS, params), requestCode);
  }

  public static void startActivityForResult(Fragment fragment, DoodleParams params, int requestCode) {
    fragment.startActivityForResult(new Intent(fragment.requireContext(), DoodleActivity.class).putExtra(KEY_PARAMS, params), requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // params is set before super.onCreate runs, so it is already there for setRealContentView and
    // for the full-screen check below.
    params = getIntent().getParcelableExtra(KEY_PARAMS);
    super.onCreate(savedInstanceState);
    if (params.mIsFullScreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_doodle, null);
    Bitmap picture = BitmapFactory.decodeFile(params.mImagePath);
    // decodeFile returns null for a missing or undecodable file. The screen then closes after a
    // message instead of building a DoodleView with no picture.
    if (picture == null) {
      Toast.makeText(this, R.string.str_doodle_no_image, Toast.LENGTH_SHORT).show();
      finish();
      return view;
    }
    // The unit size is taken as dp and multiplied by the screen density to get view pixels: 4 on a
    // density-2.5 screen gives a 10-pixel line.
    doodleView = new DoodleView(this, picture, params.mPaintColor,
        params.mPaintUnitSize * getResources().getDisplayMetrics().density);
    ((FrameLayout) view.findViewById(R.id.doodle_container)).addView(doodleView);
    view.findViewById(R.id.btn_undo).setOnClickListener(v -> doodleView.undo());
    view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
    return view;
  }

  private void save() {
    // Lower-casing first lets ".PNG" select PNG as well; any other ending is written as JPEG at
    // quality 100.
    Bitmap.CompressFormat format = params.mSavePath.toLowerCase().endsWith(".png")
        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    // Any failure in opening or writing keeps the screen open with a message and sets no result.
    try (FileOutputStream out = new FileOutputStream(params.mSavePath)) {
      doodleView.drawn().compress(format, 100, out);
    } catch (Exception e) {
      Log.e(TAG, "save: ", e);
      Toast.makeText(this, R.string.str_doodle_save_failed, Toast.LENGTH_SHORT).show();
      return;
    }
    // The same params come back in the result under the key the starters used.
    setResult(RESULT_OK, new Intent().putExtra(KEY_PARAMS, params));
    finish();
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_ty;
  }

  /**
   * Shows the picture fitted in the view and keeps the lines in the picture's own coordinates.
   */
  static class DoodleView extends View {
    private final Bitmap picture;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<>();
    private final Matrix toView = new Matrix();
    private final Matrix toPicture = new Matrix();
    private final float viewStroke;

    DoodleView(Context context, Bitmap picture, int color, float stroke) {
      super(context);
      this.picture = picture;
      this.viewStroke = stroke;
      paint.setColor(color);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // toView fits the whole picture in the view, centred and keeping its aspect. toPicture is
      // its inverse and brings touches back into picture coordinates.
      toView.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
          new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
      toView.invert(toPicture);
      // Converts the on-screen width into picture pixels. A 2000-pixel-wide picture shown 1000
      // pixels wide has a scale of 0.5, so a 10-pixel view stroke becomes 20 picture pixels and
      // still looks 10 pixels wide once drawn through toView.
      paint.setStrokeWidth(toPicture.mapRadius(viewStroke));
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // Paths are stored in picture coordinates, so the one toView transform places both the
      // picture and the lines.
      canvas.concat(toView);
      canvas.drawBitmap(picture, 0, 0, null);
      for (Path path : paths) {
        canvas.drawPath(path, paint);
      }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      float[] point = {event.getX(), event.getY()};
      toPicture.mapPoints(point);
      // A down starts a new path. Every other action, move or up, extends the last path, and is
      // ignored while no path exists.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        Path path = new Path();
        path.moveTo(point[0], point[1]);
        paths.add(path);
      } else if (!paths.isEmpty()) {
        paths.get(paths.size() - 1).lineTo(point[0], point[1]);
      }
      invalidate();
      return true;
    }

    void undo() {
      if (!paths.isEmpty()) {
        paths.remove(paths.size() - 1);
        invalidate();
      }
    }

    /**
     * The picture at its own size with the lines on it.
     */
    Bitmap drawn() {
      // A mutable ARGB_8888 copy is needed to draw on. The lines go on without any matrix because
      // they are already in picture pixels, with the stroke width set in onSizeChanged.
      Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
      Canvas canvas = new Canvas(result);
      for (Path path : paths) {
        canvas.drawPath(path, paint);
      }
      return result;
    }
  }
}
