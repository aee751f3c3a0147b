/*
 * Lets the user pick an image and read the color under a round indicator laid over it. A snapshot
 * of the image view is kept as targetBitmap, and getColor samples it at the indicator's center. It
 * writes the hex value and tint onto the button and switches the indicator and button text to
 * black or white for contrast. The snapshot is retaken after the first layout and after each
 * picked image, and the color is re-read on each touch of the indicator. Picking goes through the
 * permission dispatcher, which calls getImage once storage and camera permissions are held.
 */
package com.obtador.tools.tool.image;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.rennolor.scyh_account.onClick.OnMultiClickListener;

import com.bumptech.glide.Glide;
import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;
import com.obtador.tools.utils.DimensionUtils;
import com.obtador.tools.utils.ImageUtils;
import com.google.android.material.button.MaterialButton;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.obtador.tools.utils.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class ColorPickerActivity extends ToolBaseActivity {
    /**
     * Request code for the image picker; onActivityResult acts only on results carrying it.
     */
    private static final int START_CODE_PICTURE_SELECT = 200;
    private IndicatorView indicatorView;
    private MaterialButton materialButton;
    private ImageView imageView;
    /**
     * Indicator diameter in pixels, used to convert between its top-left translation and its
     * center.
     */
    private int indicatorSize;
    private FrameLayout frameLayout;
    /**
     * Snapshot of imageView that colors are sampled from; null until the first snapshot, and
     * getColor does nothing while it is null.
     */
    private Bitmap targetBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indicatorView = findViewById(R.id.indicator_view);
        indicatorView.setOnTouchListener((v, event) -> onIndicatorTouch(v, event));
        materialButton = findViewById(R.id.materialButton);
        materialButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {

            }
        });
        frameLayout = findViewById(R.id.frameLayout);

        // Must be set before the delayed centering below, which reads it.
        indicatorSize = DimensionUtils.dip2px(this, 80.0F);
        // Delayed so the frame has been laid out and has a real size to center against; the
        // runnable also reads imageView, which is assigned below, before it runs. Example: with a
        // 1000 x 1600 frame and a 200 px indicator, translation becomes (400, 700), putting the
        // center at (500, 800).
        indicatorView.postDelayed(() -> {
            indicatorView.setTranslationX(frameLayout.getWidth() / 2f - indicatorSize / 2f);
            indicatorView.setTranslationY(frameLayout.getHeight() / 2f - indicatorSize / 2f);
            indicatorView.setVisibility(View.VISIBLE);
            setTargetBitmap(ImageUtils.createViewBitmap(imageView));
        }, 100L);
        imageView = findViewById(R.id.image_view);
    }

    @Override
    protected int getToolName() {
        return R.string.str_ssq;
    }

    @Override
    protected Drawable setBackground() {
        return null;
    }

    @Override
    protected View setRealContentView(FrameLayout parent) {
        return LayoutInflater.from(this).inflate(R.layout.activity_coloer, null);
    }

    @Override
    protected int setOptionsMenu() {
        return R.menu.tools_select_image;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.getImage) {
            ColorPickerActivityPermissionsDispatcher.getImageWithPermissionCheck(this);
        }
        return super.onOptionsItemSelected(item);
    }

    void getImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .showSingleMediaType(true)
                .maxSelectable(1)
                .captureStrategy(new CaptureStrategy(true, "lsb"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.media_pick))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideEngine())
                .forResult(START_CODE_PICTURE_SELECT);
    }

    void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to the dispatcher
        ColorPickerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is handled; a cancelled picker leaves the current image
        // and snapshot as they were.
        if (requestCode == START_CODE_PICTURE_SELECT && resultCode == RESULT_OK && data != null) {
            List<Uri> obtainResult = Matisse.obtainResult(data);
            // maxSelectable(1) in getImage limits the result to one item, which Glide loads into
            // imageView asynchronously.
            Glide.with(this)
                    .load(obtainResult.get(0))
                    .into(imageView);
            // Taken 500 ms later so Glide's asynchronous load has had time to reach the view; the
            // snapshot captures whatever the view shows at that moment.
            imageView.postDelayed(() -> {

                setTargetBitmap(ImageUtils.createViewBitmap(imageView));
            }, 500L);
        }
    }

    private void getColor() {
        // 计算出预览取色点圆心的真实坐标
        float y = indicatorView.getTranslationY() + indicatorSize / 2f;
        float x = indicatorView.getTranslationX() + indicatorSize / 2f;

        // 获取拾色器内预览圆形的圆心的颜色
        if (targetBitmap != null && x < targetBitmap.getWidth() && y < targetBitmap.getHeight() && x >= 0 && y >= 0) {
            int bitmapColor = targetBitmap.getPixel((int) x, (int) y);
            // toHexString gives the ARGB value without leading zeros, so opaque red 0xFFFF0000
            // becomes "#FFFF0000".
            materialButton.setText("#" + Integer.toHexString(bitmapColor).toUpperCase());
            materialButton.getBackground().setTint(bitmapColor);
            // 判断圆形预览框和文本框颜色是否变反色
            if (ImageUtils.isLightColor(bitmapColor)) {
                indicatorView.setColor(Color.BLACK);
                materialButton.setTextColor(Color.BLACK);
            } else {
                indicatorView.setColor(Color.WHITE);
                materialButton.setTextColor(Color.WHITE);
            }
        }
    }

    private void setTargetBitmap(Bitmap bitmap) {
        targetBitmap = bitmap;
        getColor();
    }

    private boolean onIndicatorTouch(View v, MotionEvent event) {
        // Hands the event to the activity's own onTouchEvent and returns its result, then re-reads
        // the color at the indicator's current position.
        boolean b = super.onTouchEvent(event);
        getColor();
        return b;
    }

}
